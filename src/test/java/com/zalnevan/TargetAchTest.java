/*
 * These tests drive TargetAchFragment, built as an activity, which lists a chosen employee's
 * monthly targets and achievements for a chosen year. setUp signs in, builds the screen, reads the
 * third year option and loads targets for E100 and E101 for that year. It then waits for the team
 * reply to fill the employee spinner. pick chooses a year and then an employee, idling the main
 * looper after each so their listeners run in that order. row lays out the RecyclerView and joins
 * a row's texts with "|". The tests cover submitting, approving and rejecting through the row
 * popup, popup button visibility and the no-fetch and no-data cases.
 */
package com.zalnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.adapter.AsyncCalls;
import com.adapter.DoctorBusinessTodo;
import com.galdavik.LoginActivity;
import com.galdavik.R;
import com.galdavik.ServiceHandler;
import com.galdavik.TestSupport;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TargetAchTest {
    TargetAchFragment activity;
    String year;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.signedIn();
        activity = Robolectric.buildActivity(TargetAchFragment.class).setup().get();
        // The year looks like "2026-27": substring(0, 4) gives April-2026, and "20" + substring(5)
        // gives March-2027.
        year = activity.getYearDrop()[2];
        // Twelve targets in April-to-March order, so row 1 (April) shows 1000 and row 12 (March)
        // shows 1800.
        TestSupport.server().load("target|E100|" + year + "|North Pool|1000,1000,1000,1200,1200,1200,1500,1500,1500,1800,1800,1800|4,4,5,5,6,6,6,7,7,8,8,8");
        TestSupport.server().load("target|E101|" + year + "|North Pool|800,800,800,900,900,900,1000,1000,1000,1100,1100,1100|3,3,3,4,4,4,5,5,5,6,6,6");
        // the team was asked for as the screen started; its reply comes through the main looper
        TestSupport.waitFor(() -> activity.spinner_empspinner.getAdapter() != null);
    }

    /** Picks the year, then the employee; each listener runs before the next pick. */
    private void pick(int yearPosition, int employeePosition) {
        activity.spinner_year.setSelection(yearPosition);
        shadowOf(Looper.getMainLooper()).idle();
        activity.spinner_empspinner.setSelection(employeePosition);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of a target row: month, target, achievement, status. */
    private String row(int position) {
        RecyclerView list = activity.mRecyclerView;
        // The list has no window, so measuring and laying it out at 1000 by 3000 makes view
        // holders exist for the asserted positions.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        LinearLayout row = (LinearLayout) list.findViewHolderForAdapterPosition(position).itemView;
        StringBuilder s = new StringBuilder();
        // The first child gets no leading separator, so a row reads
        // "month|target|achievement|status".
        for (int i = 0; i < row.getChildCount(); i++) s.append(i == 0 ? "" : "|").append(((TextView) row.getChildAt(i)).getText());
        return s.toString();
    }

    private void awaitRow(int position, String text) throws InterruptedException {
        TestSupport.waitFor(() -> activity.mRecyclerView.getAdapter() != null && row(position).equals(text));
    }

    @Test
    public void ownAchievementIsSubmittedAndListedAgain() throws Exception {
        StringBuilder team = new StringBuilder();
        for (int i = 0; i < activity.spinner_empspinner.getAdapter().getCount(); i++) team.append(activity.spinner_empspinner.getAdapter().getItem(i)).append(';');
        // The spinner starts with an "Employee" placeholder item ahead of the team.
        assertEquals("Employee;Asha Rao;Ravi Kumar;Meena Iyer;", team.toString());
        pick(2, 1);
        awaitRow(0, "Month|Target|Achievement|Status");
        // One header row plus twelve months gives 13.
        assertEquals(13, activity.mRecyclerView.getAdapter().getItemCount());
        assertEquals("April-" + year.substring(0, 4) + "|1000|-|Not submitted", row(1));
        assertEquals("March-20" + year.substring(5) + "|1800|-|Not submitted", row(12));

        activity.mRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.submit).getVisibility());
        ((EditText) popup.findViewById(R.id.achievement)).setText("900");
        popup.findViewById(R.id.submit).performClick();
        // Submitting 900 for April must refresh that row to Submitted and show the success alert.
        awaitRow(1, "April-" + year.substring(0, 4) + "|1000|900|Submitted");
        assertEquals("Achievement submitted successfully", TestSupport.latestAlert());
    }

    @Test
    public void seniorApprovesOrRejectsATeamMembersSubmittedMonth() throws Exception {
        // Posts 700 for E101 for months "2" and "3" directly to the server; the test expects these
        // in rows 2 and 3, May and June.
        for (String month : new String[]{"2", "3"}) {
            List<NameValuePair> fields = Arrays.asList(new BasicNameValuePair("empid", "E101"), new BasicNameValuePair("month", month),
                    new BasicNameValuePair("year", year), new BasicNameValuePair("amount", "700"));
            assertTrue(new ServiceHandler().Postdata(LoginActivity.BaseUrlIncentive + "achievement/saveAchievementOfEmployee/format/json",
                    fields, activity).contains("\"opCode\":1"));
        }
        // Employee position 2 gives E101, whose May target is 800.
        pick(2, 2);
        awaitRow(2, "May-" + year.substring(0, 4) + "|800|700|Submitted");

        activity.mRecyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // When reviewing a team member's month, submit is kept invisible.
        assertEquals(View.INVISIBLE, popup.findViewById(R.id.submit).getVisibility());
        ((EditText) popup.findViewById(R.id.remark)).setText("Well done");
        popup.findViewById(R.id.approve).performClick();
        awaitRow(2, "May-" + year.substring(0, 4) + "|800|700|Approved");
        assertEquals("Achievement approved", TestSupport.latestAlert());

        activity.mRecyclerView.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Reject is clicked without a remark and must still mark June Rejected.
        ShadowDialog.getLatestDialog().findViewById(R.id.reject).performClick();
        awaitRow(3, "June-" + year.substring(0, 4) + "|800|700|Rejected");
    }

    @Test
    public void popupOffersSubmitOnlyForOpenOrRejectedOwnMonthsAndReviewOnlyForSubmittedOnes() {
        // Per the expected values, a non-senior gets submit for status 0 and 3, a senior gets
        // approve only for status 1, and remark stays hidden only for a non-senior with an empty
        // remark.
        int[][] cases = {
                // isSenior, status, submit, approve, remark
                {0, 0, View.VISIBLE, View.INVISIBLE, View.GONE},
                {0, 3, View.VISIBLE, View.INVISIBLE, View.VISIBLE},
                {0, 1, View.INVISIBLE, View.INVISIBLE, View.GONE},
                {1, 1, View.INVISIBLE, View.VISIBLE, View.VISIBLE},
                {1, 2, View.INVISIBLE, View.INVISIBLE, View.VISIBLE}};
        for (int[] c : cases) {
            activity.isSenior = c[0];
            DoctorBusinessTodo month = new DoctorBusinessTodo("April-2026", "1000", 0);
            // An achievement of "-1" must leave the input empty in every case.
            month.setAchievement("-1");
            month.setRemark(c[1] == 3 ? "Recheck the amount" : "");
            month.setStatus(c[1]);
            // Calls the row handler directly, so no list layout is needed.
            activity.onRowClick(1, month);
            Dialog popup = ShadowDialog.getLatestDialog();
            String which = "isSenior " + c[0] + " status " + c[1];
            assertEquals(which, c[2], popup.findViewById(R.id.submit).getVisibility());
            assertEquals(which, c[3], popup.findViewById(R.id.approve).getVisibility());
            assertEquals(which, c[4], popup.findViewById(R.id.remark).getVisibility());
            assertEquals(which, "", ((EditText) popup.findViewById(R.id.achievement)).getText().toString());
        }
    }

    @Test
    public void nothingIsFetchedWithoutAYearOrAnEmployeeAndNoTargetSaysSo() throws Exception {
        // The team fetch's AsyncCalls is kept: picks with year position 0 or employee position 0
        // must not replace it with a new fetch.
        AsyncCalls teamFetch = activity.asyncCalls;
        pick(0, 1);
        pick(0, 0);
        pick(2, 0);
        assertSame(teamFetch, activity.asyncCalls);

        // Employee 3 has no loaded targets, so the no-record view and "No data found" alert must
        // appear.
        pick(2, 3);
        TestSupport.waitFor(() -> activity.norecord.getVisibility() == View.VISIBLE);
        assertEquals("No data found", TestSupport.latestAlert());
    }
}
