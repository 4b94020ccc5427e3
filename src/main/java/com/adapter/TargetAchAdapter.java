/*
 * Binds each DoctorBusinessTodo to one target_ach_item row of four text cells, where the first
 * cell shows the item's client_name as the month label. The header row is recognised only by a
 * month_int of -1: it is drawn bold, shows the word Status and its achievement text as it is, and
 * gets no click listener. Month rows look up their status label in STATUS and forward taps to the
 * OnRowClick given at construction.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galdavik.R;

import java.util.ArrayList;

/**
 * Month rows of a target: month, target, achievement and status. Row 0 (month_int -1) is the
 * column header; a tap on a month row is handed to OnRowClick.
 */
public class TargetAchAdapter extends RecyclerView.Adapter<TargetAchAdapter.RowView> {
    /**
     * Indexed by status: 2 shows Approved, and a negative or larger value shows an empty cell.
     */
    static final String[] STATUS = {"Not submitted", "Submitted", "Approved", "Rejected"};

    public interface OnRowClick {
        void onRowClick(int pos, DoctorBusinessTodo doctorBusinessTodo);
    }

    ArrayList<DoctorBusinessTodo> list;
    Context context;
    OnRowClick onRowClick;

    public TargetAchAdapter(ArrayList<DoctorBusinessTodo> list, Context context, String poolName, int isSenior, OnRowClick onRowClick) {
        this.list = list;
        this.context = context;
        this.onRowClick = onRowClick;
    }

    @NonNull
    @Override
    public RowView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowView(LayoutInflater.from(context).inflate(R.layout.target_ach_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowView holder, int position) {
        DoctorBusinessTodo item = list.get(position);
        boolean header = item.getMonth_int() == -1;
        String achievement = item.getAchievement();
        holder.month.setText(item.getClient_name());
        holder.target.setText(item.getTarget());
        // On month rows an achievement of "-1" is shown as "-"; the achievement must be non-null
        // there, because equals is called on it.
        holder.achievement.setText(header || !achievement.equals("-1") ? achievement : "-");
        holder.status.setText(header ? "Status" : item.getStatus() >= 0 && item.getStatus() < STATUS.length ? STATUS[item.getStatus()] : "");
        for (TextView cell : new TextView[]{holder.month, holder.target, holder.achievement, holder.status}) {
            // The typeface and the listener are set on every bind because holders are reused
            // between header and month rows.
            cell.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
        }
        // The position is read when the tap happens, so it reflects any moves made after binding.
        holder.itemView.setOnClickListener(header ? null : v -> onRowClick.onRowClick(holder.getAdapterPosition(), item));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class RowView extends RecyclerView.ViewHolder {
        TextView month, target, achievement, status;

        RowView(View row) {
            super(row);
            month = row.findViewById(R.id.month);
            target = row.findViewById(R.id.target);
            achievement = row.findViewById(R.id.achievement);
            status = row.findViewById(R.id.status);
        }
    }
}
