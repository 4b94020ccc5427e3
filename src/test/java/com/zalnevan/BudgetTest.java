/*
 * Checks the budget screen reached from drawer entry 1. Active expense heads with monthly caps are
 * set against the expenses of the month on show, giving totals, remaining amounts per head, bar
 * colours and month navigation. The tests write Budget_fragment's month Calendar directly to pick
 * a month, then click next or prev so the fragment recomputes for the new month. Rows are inserted
 * before the activity is built, so the first month shown already reflects them.
 */
package com.zalnevan;

import static com.galdavik.TestSupport.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdavik.Budget_fragment;
import com.galdavik.MainActivityDrawer;
import com.galdavik.R;
import com.galdavik.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BudgetTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Idling runs the queued fragment transaction, so findFragmentById sees the new
     * Budget_fragment.
     */
    private Budget_fragment openBudget(MainActivityDrawer home) {
        ((ListView) home.findViewById(R.id.drawer_list)).performItemClick(null, 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (Budget_fragment) home.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    @Test
    public void headsAgainstTheMonthsExpensesWithTotalsAndRedBarWhenOverspent() {
        TestSupport.signedIn();
        // The "yyyy-MM-" prefix gets a day appended, so the expenses land in the month shown on
        // opening.
        String thisMonth = new SimpleDateFormat("yyyy-MM-", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        insert("head", "head_id", "1", "title", "Travelling", "monthly_cap", "1000", "is_active", "1");
        insert("head", "head_id", "2", "title", "Stay", "monthly_cap", "500", "is_active", "1");
        // An inactive head is left out, so the list has two rows.
        insert("head", "head_id", "3", "title", "Old", "monthly_cap", "300", "is_active", "0");
        insert("expense", "head_id", "1", "head", "Travelling", "date", thisMonth + "02", "amount", "700", "is_approved", "1");
        insert("expense", "head_id", "1", "head", "Travelling", "date", thisMonth + "03", "amount", "500", "is_approved", "0");
        insert("expense", "head_id", "2", "head", "Stay", "date", thisMonth + "03", "amount", "100", "is_approved", "0");
        // This expense from 2001 is outside the month and is not counted.
        insert("expense", "head_id", "2", "head", "Stay", "date", "2001-01-03", "amount", "900", "is_approved", "0");

        MainActivityDrawer home = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();
        View view = openBudget(home).getView();
        ListView list = view.findViewById(R.id.lst);
        assertEquals(2, list.getAdapter().getCount());
        // Total is the caps of the active heads, 1000 + 500 = 1500.0. Left is 1500 - (700 + 500 +
        // 100) = 200.0, so approved and unapproved expenses both count.
        assertEquals("1500.0", text(view, R.id.totalamt));
        assertEquals("200.0", text(view, R.id.leftamt));
        View travelling = list.getAdapter().getView(0, null, list);
        assertEquals("Travelling", text(travelling, R.id.text));
        // Travelling spent 700 + 500 = 1200 against a cap of 1000, leaving -200.0; Stay has 500 -
        // 100 = 400.0.
        assertEquals("-200.0", text(travelling, R.id.amount));
        assertEquals(R.drawable.travel, shadowOf(((android.widget.ImageView) travelling.findViewById(R.id.expImg)).getDrawable()).getCreatedFromResId());
        assertEquals("400.0", text(list.getAdapter().getView(1, null, list), R.id.amount));
        // The summary bar's progress is the month's total spend, 1300.
        assertEquals(1300, ((ProgressBar) view.findViewById(R.id.pogBar11)).getProgress());
        // A head whose spend passes its cap gets the red progress drawable.
        assertEquals(R.drawable.progress_draw_red,
                shadowOf(((ProgressBar) travelling.findViewById(R.id.pogBar)).getProgressDrawable()).getCreatedFromResId());

        // the next month has no expenses
        view.findViewById(R.id.nxt).performClick();
        // The next month has no expenses, so nothing is subtracted and left equals the total.
        assertEquals("1500.0", text(view, R.id.leftamt));
    }

    @Test
    public void monthsWrapAcrossTheYear() {
        TestSupport.signedIn();
        MainActivityDrawer home = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();
        Budget_fragment budget = openBudget(home);
        View view = budget.getView();
        // From December 2026 the next month must roll the year over to January 2027, and prev must
        // roll it back.
        budget.month.set(2026, Calendar.DECEMBER, 10);
        view.findViewById(R.id.nxt).performClick();
        assertEquals("January 2027", text(view, R.id.monthset));
        view.findViewById(R.id.prev).performClick();
        assertEquals("December 2026", text(view, R.id.monthset));

        // a day the next or previous month lacks steps one month all the same
        budget.month.set(2026, Calendar.JANUARY, 31);
        view.findViewById(R.id.nxt).performClick();
        assertEquals("February 2026", text(view, R.id.monthset));
        budget.month.set(2026, Calendar.MARCH, 31);
        view.findViewById(R.id.prev).performClick();
        assertEquals("February 2026", text(view, R.id.monthset));
    }

    @Test
    public void theSummaryBarIsRedOnlyForAnOverspentMonth() {
        TestSupport.signedIn();
        // The cap of 100 against 700 spent makes January 2026 overspent.
        insert("head", "head_id", "1", "title", "Travelling", "monthly_cap", "100", "is_active", "1");
        insert("expense", "head_id", "1", "head", "Travelling", "date", "2026-01-15", "amount", "700", "is_approved", "1");
        Budget_fragment budget = openBudget(Robolectric.buildActivity(MainActivityDrawer.class).setup().get());
        ProgressBar bar = budget.getView().findViewById(R.id.pogBar11);
        // Setting the month from February and stepping back makes the fragment redraw January.
        budget.month.set(2026, Calendar.FEBRUARY, 10);
        budget.getView().findViewById(R.id.prev).performClick();
        assertEquals(R.drawable.progress_draw_red, shadowOf(bar.getProgressDrawable()).getCreatedFromResId());
        budget.getView().findViewById(R.id.nxt).performClick();
        // Stepping forward to a month with no spend must replace the red drawable and not leave it
        // on the bar.
        assertNotEquals(R.drawable.progress_draw_red, shadowOf(bar.getProgressDrawable()).getCreatedFromResId());
    }

    @Test
    public void noActiveHeadsShowsNoRecords() {
        TestSupport.signedIn();
        insert("head", "head_id", "3", "title", "Old", "monthly_cap", "300", "is_active", "0");
        MainActivityDrawer home = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();
        ListView list = openBudget(home).getView().findViewById(R.id.lst);
        // With no active head, the adapter holds a single "No Records found" string item in place
        // of head rows.
        assertEquals("No Records found", list.getAdapter().getItem(0));
    }
}
