/*
 * Shows a month's budget against its spending. On creation, and on each previous or next tap, the
 * fragment moves the shared Calendar field, reloads data for that month through getExpences and
 * then redraws the title through refreshCalendar. getExpences reads every active row of the head
 * table and adds each head's monthly cap to an allotted total. It also sums that head's expenses
 * for the chosen month and year, split by approval flag. The per-head results become budgetToDo
 * rows shown through BudgetAdapter, while the overall totals drive the summary progress bar and
 * the total and left texts.
 */
package com.galdavik;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Budget_fragment extends Fragment {
    // for filter of calender
    public Calendar month;
    ListView lst;
    /**
     * Rebuilt by each getExpences call and passed to BudgetAdapter, which keeps a reference to
     * this same list instance.
     */
    ArrayList<budgetToDo> budget = new ArrayList<budgetToDo>();
    /**
     * Root view kept so that getExpences and refreshCalendar, which run after onCreateView
     * returns, can look up the summary widgets and the title.
     */
    View view;
    int C_month;
    int onNevigationMonth;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.budget_listview, container, false);
        lst = view.findViewById(R.id.lst);

        // Calendar.MONTH counts from 0, so the increment gives a 1-based month: March (2) becomes
        // 3.
        C_month = Calendar.getInstance().get(Calendar.MONTH);
        C_month++;
        this.month = Calendar.getInstance();
        ImageView previous = view.findViewById(R.id.prev);
        ImageView next = view.findViewById(R.id.nxt);
        TextView date = view.findViewById(R.id.monthset);
        // getting expences of current month and year by default
        if (month.get(Calendar.MONTH) + 1 < 10) {
            getExpences("0" + String.valueOf(month.get(Calendar.MONTH) + 1), month.get(Calendar.YEAR));
        } else {
            getExpences(String.valueOf(month.get(Calendar.MONTH) + 1), month.get(Calendar.YEAR));
        }
        // show current month and year
        date.setText(DateFormat.format("MMMM yyyy", month));

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stepping back from January sets the date explicitly to December of the previous
                // year, day 1; any other month moves back one through add.
                if (month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)) {
                    month.set((month.get(Calendar.YEAR) - 1), month.getActualMaximum(Calendar.MONTH),
                            1);
                    onNevigationMonth = 12;
                } else {
                    month.add(Calendar.MONTH, -1);

                    onNevigationMonth = (month.get(Calendar.MONTH)) - 1;
                }

                // Same two-digit padding as on creation; the list and totals are reloaded before
                // the title is redrawn.
                if (month.get(Calendar.MONTH) + 1 < 10) {
                    String mmth = "0" + String.valueOf(month.get(Calendar.MONTH) + 1);
                    getExpences(mmth, month.get(Calendar.YEAR));
                } else {
                    String mmth = String.valueOf(month.get(Calendar.MONTH) + 1);
                    getExpences(mmth, month.get(Calendar.YEAR));
                }

                refreshCalendar();

            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the previous button: December rolls to January of the next year on day
                // 1, and any other month moves forward one.
                if (month.get(Calendar.MONTH) == month.getActualMaximum(Calendar.MONTH)) {
                    month.set((month.get(Calendar.YEAR) + 1), month.getActualMinimum(Calendar.MONTH), 1);
                } else {
                    month.add(Calendar.MONTH, 1);

                }
                Log.d("year", "" + month.get(Calendar.YEAR));

                if (month.get(Calendar.MONTH) + 1 < 10) {
                    String mmth = "0" + String.valueOf(month.get(Calendar.MONTH) + 1);
                    getExpences(mmth, month.get(Calendar.YEAR));
                } else {
                    String mmth = String.valueOf(month.get(Calendar.MONTH) + 1);
                    getExpences(mmth, month.get(Calendar.YEAR));
                }

                refreshCalendar();

            }
        });


        return view;
    }

    /**
     * Rebuilds the budget list and the summary for a month string from "01" to "12" and an int
     * year, which is compared with strftime('%Y'). The outer cursor walks the active heads, and
     * for each head a second query collects that head's expenses, so there is one query plus one
     * per head. alotedamt accumulates the caps of all heads, and SpentAmt accumulates every
     * expense across all heads.
     */
    private void getExpences(String month, int year) {
        // creating database object
        DataBaseHelper db = new DataBaseHelper(getActivity());
        SQLiteDatabase database = db.getReadableDatabase();
        // query for all active heads
        String filterQuery = "SELECT * FROM head WHERE is_active = 1 group by head_id ";

        Cursor cursor = database.rawQuery(filterQuery, null);
        float alotedamt = 0;
        float SpentAmt = 0;
        if (cursor.moveToFirst()) {
            // Emptied here so that a month change replaces the rows instead of appending them to
            // the previous month's rows.
            budget.clear();
            do {
                // for all the head ids
                String headid = cursor.getString(cursor.getColumnIndex("head_id"));
                String titlename = cursor.getString(cursor.getColumnIndex("title"));
                String monthlyCap = cursor.getString(cursor.getColumnIndex("monthly_cap"));
                // A missing or blank cap counts as zero, so parseFloat here and in BudgetAdapter
                // always receives a number string.
                if (monthlyCap == null || monthlyCap.equalsIgnoreCase("")) {
                    monthlyCap = "0";
                }
                alotedamt = alotedamt + Float.parseFloat(monthlyCap);

                // Matches the head and the month and year parts of the expense date column. The
                // month must be zero-padded, because this is a string comparison: '3' never equals
                // '03'.
                String filterQuery_exp = "SELECT * FROM expense WHERE " +
                        "head_id = '" + headid + "' AND " +
                        "strftime('%m',date)='" + month + "' AND " +
                        "strftime('%Y',date)='" + year + "'  ";
                Log.d("query", filterQuery_exp);
                // initialize another database
                SQLiteDatabase exp_database = db.getReadableDatabase();
                // getting all data based on head id and year and month
                Cursor exp_cursor = exp_database.rawQuery(filterQuery_exp, null);

                // Amount and Is_approved end up holding the last expense row read for this head,
                // or "0" when it has none; the three float sums carry the head's totals.
                String Amount = "0";
                String Is_approved = "0";
                float UNApUAmt = 0;
                float ApAmt = 0;
                float Amttot = 0;
                if (exp_cursor.moveToFirst()) {
                    do {
                        Amount = exp_cursor.getString(exp_cursor.getColumnIndex("amount"));
                        Is_approved = exp_cursor.getString(exp_cursor.getColumnIndex("is_approved"));
                        SpentAmt = SpentAmt + Float.parseFloat(Amount);
                        Amttot = Amttot + Float.parseFloat(Amount);
                        // Only the string "1" counts as approved, and any other value goes to the
                        // unapproved sum. Example: a 200 approved row and a 50 unapproved row give
                        // ApAmt 200, UNApUAmt 50 and Amttot 250.
                        if (Is_approved.equals("1")) {
                            ApAmt = ApAmt + Float.parseFloat(Amount);
                        } else {
                            UNApUAmt = UNApUAmt + Float.parseFloat(Amount);
                        }
                    } while (exp_cursor.moveToNext());
                }

                // Closed for each head before the next outer iteration opens another expense
                // cursor.
                exp_cursor.close();
                exp_database.close();

                // creating object of budgettodo class to store head wise data of expense
                budgetToDo bt = new budgetToDo(headid, titlename, monthlyCap, Amount, Is_approved, ApAmt, UNApUAmt, Amttot);
                budget.add(bt);
            } while (cursor.moveToNext());
        }

        cursor.close();
        database.close();
        // getting progress bar ,total amount allocated and amount left
        TextView tot = view.findViewById(R.id.totalamt);
        TextView left = view.findViewById(R.id.leftamt);
        ProgressBar pb = view.findViewById(R.id.pogBar11);
        // Red for an overspent month, else the bar's usual drawable again.
        if (alotedamt < SpentAmt) {
            pb.setProgressDrawable(getResources().getDrawable(R.drawable.progress_draw_red));
        } else {
            pb.setProgressDrawable(getResources().getDrawable(android.R.drawable.progress_horizontal));
        }
        // setting progress bar and texts
        pb.setMax((int) alotedamt);
        pb.setProgress((int) SpentAmt);
        tot.setText(alotedamt + "");
        left.setText((alotedamt - SpentAmt) + "");
        // With no active heads, the list shows a single plain text row in place of budget rows.
        if (budget.size() > 0) {
            BudgetAdapter arr = new BudgetAdapter(this.getActivity(), budget);
            lst.setAdapter(arr);
        } else {
            List<String> noRecord = new ArrayList<>();
            noRecord.add("No Records found");
            ArrayAdapter adapter = new ArrayAdapter(this.getActivity(), android.R.layout.simple_list_item_1, noRecord);
            lst.setAdapter(adapter);
        }

    }


    // budgetToDo class
    class budgetToDo {
        /**
         * One row per head: its id, title and cap as read from the head table, the last expense's
         * amount and approval flag, and the month's approved, unapproved and combined totals.
         */
        String head_id;
        String title;
        String monthly_cap;
        String amount;
        String is_approved;
        float approved_amount;
        float unapproved_amount;
        float amounttotal;

        public budgetToDo(String head_id, String title, String monthly_cap, String amount, String is_approved, float approved_amount, float unapproved_amount, float amounttotal) {
            this.head_id = head_id;
            this.title = title;
            this.monthly_cap = monthly_cap;
            this.amount = amount;
            this.is_approved = is_approved;
            this.approved_amount = approved_amount;
            this.unapproved_amount = unapproved_amount;
            this.amounttotal = amounttotal;
        }


        public float getAmounttotal() {
            return this.amounttotal;
        }

        /**
         * The setters for the float totals take an int, so any value set through them loses its
         * fraction.
         */
        public void setAmounttotal(int amounttotal) {
            this.amounttotal = amounttotal;
        }

        public String getHead_id() {
            return head_id;
        }

        public void setHead_id(String head_id) {
            this.head_id = head_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMonthly_cap() {
            return monthly_cap;
        }

        public void setMonthly_cap(String monthly_cap) {
            this.monthly_cap = monthly_cap;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getIs_approved() {
            return is_approved;
        }

        public void setIs_approved(String is_approved) {
            this.is_approved = is_approved;
        }

        public float getApproved_amount() {
            return approved_amount;
        }

        public void setApproved_amount(int approved_amount) {
            this.approved_amount = approved_amount;
        }

        public float getUnapproved_amount() {
            return unapproved_amount;
        }

        public void setUnapproved_amount(int unapproved_amount) {
            this.unapproved_amount = unapproved_amount;
        }
    }

    // adapter for budget list
    class BudgetAdapter extends ArrayAdapter<budgetToDo> {
        /**
         * The same list instance that getExpences fills; getView reads rows from it by position.
         */
        ArrayList<budgetToDo> bt;
        private final Activity context;

        public BudgetAdapter(Activity context, ArrayList<budgetToDo> bt) {
            super(context, R.layout.budget_list_item, bt);
            this.context = context;
            this.bt = bt;
        }

        /**
         * Inflates a new row on every call instead of reusing the recycled view, so the red
         * drawable set below never carries over to another row and needs no reset. The icon is
         * chosen by an exact, case-sensitive title match, and any other title falls back to the
         * generic icon.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {

            LayoutInflater inflater = context.getLayoutInflater();

            View rowView = inflater.inflate(R.layout.budget_list_item, null, true);

            ImageView imageView_left = rowView.findViewById(R.id.expImg);
            TextView txtTitle = rowView.findViewById(R.id.text);
            TextView cost = rowView.findViewById(R.id.amount);
            ProgressBar pb = rowView.findViewById(R.id.pogBar);

            if (bt.get(position).getTitle().equals("Refreshment1")) {
                imageView_left.setImageResource(R.drawable.food);
            } else if (bt.get(position).getTitle().equals("Travelling")) {
                imageView_left.setImageResource(R.drawable.travel);
            } else if (bt.get(position).getTitle().equals("Stay")) {
                imageView_left.setImageResource(R.drawable.other);
            } else if (bt.get(position).getTitle().equals("Photocopy")) {
                imageView_left.setImageResource(R.drawable.stationary);
            } else {
                imageView_left.setImageResource(R.drawable.other);
            }
            // changing the progress bar color to red if alloted amount is less than the expended amount
            if (Float.parseFloat(bt.get(position).getMonthly_cap()) < bt.get(position).getAmounttotal()) {
                pb.setProgressDrawable(getResources().getDrawable(R.drawable.progress_draw_red));
            }
            txtTitle.setText(bt.get(position).getTitle());
            // The head's remaining amount, cap minus spent. Example: a cap of "1500" with 1800
            // spent shows -300.0, and the bar below, whose maximum is 1500, fills completely.
            cost.setText((Float.parseFloat(bt.get(position).getMonthly_cap()) - bt.get(position).getAmounttotal() + ""));
            pb.setMax((int) Float.parseFloat(bt.get(position).getMonthly_cap()));
            pb.setProgress((int) bt.get(position).getAmounttotal());
            return rowView;

        }

    }

    // updates the month title shown above the list
    public void refreshCalendar() {
        // Called after each navigation tap, once getExpences has already run for the new month; it
        // uses the same format as the title set in onCreateView.
        TextView title = view.findViewById(R.id.monthset);
        title.setText(DateFormat.format("MMMM yyyy", month));

    }

}
