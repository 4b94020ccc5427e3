/*
 * Runs the home screen and its navigation. onCreate wires the toolbar and drawer toggle, fills the
 * drawer from ENTRIES and loads today's visits. A drawer click passes its position to open(),
 * which starts an activity, asks for a team member, or hands a fragment to show(). show() swaps
 * the fragment in R.id.frame and flips visibility so that one of home and frame is visible.
 * showVisits fills visits and visitKeys together, so a row's click position indexes both.
 */
package com.galdavik;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.adapter.CloseVisitDrawer;
import com.zalnevan.ChatFragment;
import com.zalnevan.Expense_others;
import com.zalnevan.Expense_for_date;
import com.zalnevan.FAQ;
import com.zalnevan.TargetAchFragment;
import com.zalnevan.UpdateRxFragment;
import com.zalnevan.VisitFeedback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The launcher and home: today's visits under the week's day titles, and a drawer whose entries
 * open the other screens (fragments show in the home's frame).
 */
public class MainActivityDrawer extends AppCompatActivity {
    /**
     * Positions here are the case numbers in open(), so inserting or reordering an entry changes
     * which screen each row opens; the tests click position 5 for Update Rx.
     */
    static final String[] ENTRIES = {"Home", "Budget", "Expenses", "Team expenses", "Target/Achievement", "Update Rx", "Chat", "FAQ"};
    DrawerLayout drawer;
    /**
     * These are the two areas that show() toggles: home holds the week header and the visits list,
     * and frame hosts the drawer's fragments.
     */
    View home, frame;
    // work_id, order_no and client_id of each visit row
    ArrayList<String[]> visitKeys = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_drawer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DataBaseHelper.setDateNameToToolbar(toolbar, getSharedPreferences("MyPrefs", MODE_PRIVATE).getString("username", null));
        drawer = findViewById(R.id.drawer);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        home = findViewById(R.id.home);
        frame = findViewById(R.id.frame);
        ListView entries = findViewById(R.id.drawer_list);
        entries.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ENTRIES));
        entries.setOnItemClickListener((parent, view, position, id) -> {
            drawer.closeDrawers();
            open(position);
        });
        // Visits load on every create, even when a restored fragment will cover them, so choosing
        // Home later shows a filled list without reloading it.
        showVisits();
        // after a recreate the open screen's fragment is back in the frame
        if (getSupportFragmentManager().findFragmentById(R.id.frame) != null) {
            // show() is not called on this path, so the visibility it would set for a fragment is
            // applied here.
            home.setVisibility(View.GONE);
            frame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Positions without a case do nothing. Entries 2 and 4 start activities and leave the current
     * home or fragment in place; entry 3 shows nothing until a name is picked in the dialog.
     */
    void open(int entry) {
        switch (entry) {
            case 0:
                show(null);
                break;
            case 1:
                show(new Budget_fragment());
                break;
            case 2:
                Calendar today = Calendar.getInstance();
                Intent expenses = new Intent(this, Expense_for_date.class);
                expenses.putExtra("date", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(today.getTime()));
                // Gives the half of the month: days 1 to 15 give "1" and day 16 onward gives "2",
                // so the 15th gives "1" and the 16th gives "2".
                expenses.putExtra("half", today.get(Calendar.DAY_OF_MONTH) <= 15 ? "1" : "2");
                startActivity(expenses);
                break;
            case 3:
                pickTeamMember();
                break;
            case 4:
                startActivity(new Intent(this, TargetAchFragment.class));
                break;
            case 5:
                show(new UpdateRxFragment());
                break;
            case 6:
                show(new ChatFragment());
                break;
            case 7:
                show(new FAQ());
                break;
        }
    }

    /** Shows a fragment in the frame, or the visits again for null. */
    void show(Fragment fragment) {
        // Read before any transaction, because Home (a null argument) needs the fragment currently
        // shown in order to remove it.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.frame);
        if (fragment != null) {
            // commit() is asynchronous: the new fragment is in the frame only after the main
            // looper runs the transaction, which is why the tests idle the looper after a drawer
            // click.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
        } else if (current != null) {
            // Removing the fragment, rather than hiding it, means a later recreate finds no
            // fragment in the frame, and onCreate keeps the visits showing.
            getSupportFragmentManager().beginTransaction().remove(current).commit();
        }
        home.setVisibility(fragment == null ? View.VISIBLE : View.GONE);
        frame.setVisibility(fragment == null ? View.GONE : View.VISIBLE);
    }

    /**
     * ids and names are filled in the same loop, so the dialog's item index which selects the
     * emp_id of the tapped name. An empty all_mrs table gives a dialog with no items.
     */
    void pickTeamMember() {
        ArrayList<String> ids = new ArrayList<>(), names = new ArrayList<>();
        SQLiteDatabase db = new DataBaseHelper(this).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT emp_id, username FROM all_mrs ORDER BY username", null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
            names.add(cursor.getString(1));
        }
        cursor.close();
        db.close();
        new AlertDialog.Builder(this).setTitle("Team member")
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    Bundle args = new Bundle();
                    args.putString("emp_id", ids.get(which));
                    Fragment expenses = new Expense_others();
                    expenses.setArguments(args);
                    show(expenses);
                }).show();
    }

    /**
     * Fills the week header first, then today's visits. visits and visitKeys grow in the same
     * loop, so the click handler can use one position for both.
     */
    void showVisits() {
        ArrayList<String> days = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        // Moves back to the first day of the current week as the default locale defines it, so the
        // header starts there rather than at today.
        day.set(Calendar.DAY_OF_WEEK, day.getFirstDayOfWeek());
        for (int i = 0; i < 7; i++) {
            days.add(DateFormat.format("EEE\nd", day).toString());
            // add() carries into the next month, so a week that starts on the 30th of a 31-day
            // month is titled 30, 31, 1, 2, 3, 4, 5.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        ((GridView) findViewById(R.id.weekdays)).setAdapter(new Cal_adapter(this, days));

        ArrayList<Employee> visits = new ArrayList<>();
        // Clearing stops a repeated call from leaving old keys ahead of the new rows, which would
        // send clicks to the wrong visit.
        visitKeys.clear();
        SQLiteDatabase db = new DataBaseHelper(this).getReadableDatabase();
        // Only rows whose date equals today's yyyy-MM-dd string match, and start_time is ordered
        // as stored text.
        Cursor cursor = db.rawQuery("SELECT work_id, order_no, client_id, client_name, status, start_time, zone_name,"
                        + " qualification, up_wo_id FROM Workoder_today WHERE date = ? ORDER BY start_time",
                new String[]{new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date())});
        while (cursor.moveToNext()) {
            Employee visit = new Employee(cursor.getString(3), cursor.getString(0), 0, 0);
            visit.setStatus(cursor.getString(4));
            visit.setStart_time(cursor.getString(5));
            visit.setZone_name_dr(cursor.getString(6));
            visit.setQualification(cursor.getString(7));
            visit.setUp_wo_id(cursor.getString(8));
            visits.add(visit);
            visitKeys.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
        }
        cursor.close();
        db.close();
        ListView list = findViewById(R.id.visits);
        list.setAdapter(new Customlist_for_calender(this, visits));
        list.setOnItemClickListener((parent, view, position, id) -> {
            String[] key = visitKeys.get(position);
            Intent intent;
            // Status "50" opens the feedback screen, which needs only the work id; any other
            // status opens CloseVisitDrawer with the work id, order number and client id.
            if (visits.get(position).getStatus().equals("50")) {
                intent = new Intent(this, VisitFeedback.class);
                intent.putExtra("id", key[0]);
            } else {
                intent = new Intent(this, CloseVisitDrawer.class);
                intent.putExtra("WoID", key[0]);
                intent.putExtra("order", key[1]);
                intent.putExtra("Client_id", key[2]);
            }
            startActivity(intent);
        });
    }
}
