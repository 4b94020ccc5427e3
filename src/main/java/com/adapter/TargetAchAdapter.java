package com.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Month rows of a target: month, target, achievement and status. Row 0 (month_int -1) is the
 * column header; a tap on a month row is handed to OnRowClick.
 */
public class TargetAchAdapter extends RecyclerView.Adapter<TargetAchAdapter.RowView> {
    static final String[] STATUS = {"Not submitted", "Submitted", "Approved", "Rejected"};

    public interface OnRowClick {
        void onRowClick(int pos, DoctorBusinessTodo doctorBusinessTodo);
    }

    ArrayList<DoctorBusinessTodo> list;
    Context context;
    String poolName;
    int isSenior;
    OnRowClick onRowClick;

    public TargetAchAdapter(ArrayList<DoctorBusinessTodo> list, Context context, String poolName, int isSenior, OnRowClick onRowClick) {
        this.list = list;
        this.context = context;
        this.poolName = poolName;
        this.isSenior = isSenior;
        this.onRowClick = onRowClick;
    }

    @NonNull
    @Override
    public RowView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(8, 16, 8, 16);
        return new RowView(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RowView holder, int position) {
        DoctorBusinessTodo item = list.get(position);
        boolean header = item.getMonth_int() == -1;
        String achievement = item.getAchievement();
        holder.cells[0].setText(item.getClient_name());
        holder.cells[1].setText(item.getTarget());
        holder.cells[2].setText(header || !achievement.equals("-1") ? achievement : "-");
        holder.cells[3].setText(header ? "Status" : item.getStatus() >= 0 && item.getStatus() < STATUS.length ? STATUS[item.getStatus()] : "");
        for (TextView cell : holder.cells) {
            cell.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
        }
        holder.itemView.setOnClickListener(header ? null : v -> onRowClick.onRowClick(holder.getAdapterPosition(), item));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class RowView extends RecyclerView.ViewHolder {
        TextView[] cells = new TextView[4];

        RowView(LinearLayout row) {
            super(row);
            for (int i = 0; i < cells.length; i++) {
                cells[i] = new TextView(context);
                row.addView(cells[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }
}
