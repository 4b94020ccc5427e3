/*
 * These Robolectric tests cover Expense_others, the team-expense fragment that MainActivityDrawer
 * hosts, which fetches a chosen member's expenses from the server. setUp loads two server expenses
 * for employee E201 dated today, signs in, inserts two team members and builds the drawer
 * activity. openFor opens drawer position 3, picks a member from the picker dialog, waits until no
 * progress dialog is showing and returns the fragment's list. The tests then check row colours,
 * the detail popup, a month change that starts from day 31, and the empty and offline
 * placeholders.
 */
package com.zalnevan;

import static com.galdavik.TestSupport.insert;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galdavik.MainActivityDrawer;
import com.galdavik.R;
import com.galdavik.TestSupport;
import com.galdavik.Zoom_img;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ExpenseOthersTest {
    MainActivityDrawer home;

    @Before
    public void setUp() throws Exception {
        // The first row is unapproved with one attachment, and the second is approved with none;
        // the colour and popup checks rely on this.
        TestSupport.server().load("expense|8101|E201|Travelling|-1|" + TestSupport.today() + "|250|0|Clinic round|Home|City Clinic|bill1.png");
        TestSupport.server().load("expense|8102|E201|Stay|3|" + TestSupport.today() + "|1200|1|Hotel|-|-|0");
        TestSupport.signedIn();
        insert("all_mrs", "emp_id", "E201", "username", "Ravi Kumar");
        insert("all_mrs", "emp_id", "E999", "username", "New Joiner");
        home = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();
    }

    /** Team expenses from the drawer, for the member at that position of the picker. */
    private ListView openFor(int member) throws Exception {
        ((ListView) home.findViewById(R.id.drawer_list)).performItemClick(null, 3, 3);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getListView().performItemClick(null, member, member);
        // Runs the work the picker click posted, so the fragment exists before the wait.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // both spinners fetch as the screen starts: wait until every fetch has answered
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // The fragment sits in R.id.frame; its list is read after the fetches end.
        return home.getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.xpense_month);
    }

    @Test
    public void membersMonthFromTheServerWithItsDetailAndAttachment() throws Exception {
        ListView list = openFor(1);
        // The adapter is replaced by CustomAdapter once server rows arrive.
        TestSupport.waitFor(() -> list.getAdapter() instanceof Expense_others.CustomAdapter);
        assertEquals(2, list.getAdapter().getCount());
        View unapproved = list.getAdapter().getView(0, null, list);
        View approved = list.getAdapter().getView(1, null, list);
        assertEquals("Travelling", ((TextView) unapproved.findViewById(R.id.head)).getText().toString());
        int red = home.getResources().getColor(R.color.Red), green = home.getResources().getColor(R.color.phama_green);
        // Row colour comes from col_lay's background: red for unapproved, green for approved.
        assertEquals(red, ((ColorDrawable) unapproved.findViewById(R.id.col_lay).getBackground()).getColor());
        assertEquals(green, ((ColorDrawable) approved.findViewById(R.id.col_lay).getBackground()).getColor());

        list.performItemClick(unapproved, 0, 0);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(": Travelling", ((TextView) popup.findViewById(R.id.headpopup)).getText().toString());
        assertEquals(": Unapproved", ((TextView) popup.findViewById(R.id.Statusid)).getText().toString());
        assertEquals(": Home", ((TextView) popup.findViewById(R.id.frompopup)).getText().toString());
        LinearLayout images = (LinearLayout) popup.findViewById(R.id.imgview_lay);
        // One attachment gives one image row, and tapping it opens the zoom screen with the server
        // path.
        assertEquals(1, images.getChildCount());
        images.getChildAt(0).findViewById(R.id.img).performClick();
        Intent zoom = shadowOf(home).getNextStartedActivity();
        assertEquals(Zoom_img.class.getName(), zoom.getComponent().getClassName());
        assertEquals(TestSupport.attachment(), zoom.getStringExtra("path"));
    }

    @Test
    public void aDayTheChosenMonthLacksStillFetchesThatMonth() throws Exception {
        // Loaded before opening, so the member has a February 2026 expense to find.
        TestSupport.server().load("expense|8103|E201|Stay|3|2026-02-10|300|0|Hotel|-|-|0");
        ListView list = openFor(1);
        Expense_others screen = (Expense_others) home.getSupportFragmentManager().findFragmentById(R.id.frame);
        Field month = Expense_others.class.getDeclaredField("month");
        month.setAccessible(true);
        ((Calendar) month.get(screen)).set(2026, Calendar.JANUARY, 31);
        Spinner months = screen.getView().findViewById(R.id.spnmr);
        // Calls the listener directly with position 1 rather than changing the spinner.
        months.getOnItemSelectedListener().onItemSelected(months, null, 1, 1);
        TestSupport.waitFor(() -> list.getAdapter() instanceof Expense_others.CustomAdapter && list.getAdapter().getCount() == 1);
        assertEquals("Stay", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.head)).getText().toString());
    }

    @Test
    public void noExpensesOrNoNetworkShowsNoRecords() throws Exception {
        ListView list = openFor(0);
        // Member 0 has no expenses, so the placeholder item appears.
        TestSupport.waitFor(() -> list.getAdapter() != null && "No records to show".equals(list.getAdapter().getItem(0)));

        // With the network gone, the fetch is skipped: placeholder list plus a toast.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ListView offline = openFor(1);
        TestSupport.waitFor(() -> offline.getAdapter() != null);
        assertEquals("No records to show", offline.getAdapter().getItem(0));
        assertEquals("Network connection required", ShadowToast.getTextOfLatestToast());
    }
}
