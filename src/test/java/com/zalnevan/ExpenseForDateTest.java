/*
 * These Robolectric tests drive the day's expense screen, Expense_for_date, against a local
 * database seeded through TestSupport.insert and a FieldServer that holds server-side rows. Each
 * test seeds rows and opens the screen with a date and half "1" in its intent. It then clicks the
 * add button, a list row or a button in that row's popup, and checks toasts, alerts, started
 * intents, view texts and table counts. setUp runs before each test: it starts the server, signs
 * in and inserts head 5 "Stay", which most seeded expenses point to. The helpers build the screen,
 * open a row's popup, read a popup text and count table rows.
 */
package com.zalnevan;

import static com.galdavik.TestSupport.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AddExpenseDrawer;
import com.adapter.ClaimsDrawer;
import com.galdavik.DataBaseHelper;
import com.galdavik.LoginActivity;
import com.galdavik.MainActivityDrawer;
import com.galdavik.R;
import com.galdavik.ServiceHandler;
import com.galdavik.TestSupport;
import com.galdavik.Zoom_img;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.FieldServer;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ExpenseForDateTest {
    /**
     * Shared day for seeding and opening the screen; the popup shows it reordered as 03-12-2026.
     */
    static final String DAY = "2026-12-03";
    /**
     * Kept so a test can load server rows after setUp has run.
     */
    FieldServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.signedIn();
        insert("head", "head_id", "5", "title", "Stay", "monthly_cap", "900", "is_active", "1", "is_claim", "1");
    }

    /**
     * Returns the controller rather than the activity so a test can drive the lifecycle
     * afterwards; the "half" extra is expected to be passed on to the add form unchanged.
     */
    private ActivityController<Expense_for_date> screen(String date) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Expense_for_date.class);
        intent.putExtra("date", date).putExtra("half", "1");
        return Robolectric.buildActivity(Expense_for_date.class, intent).setup();
    }

    private Expense_for_date open(String date) {
        return screen(date).get();
    }

    /**
     * Builds the row's view through the adapter and clicks it, then takes the latest dialog, so
     * the click handler must show the popup synchronously.
     */
    private static Dialog popup(Expense_for_date activity, int row) {
        ListView list = activity.findViewById(R.id.xpense_month);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Opens a fresh helper on the application context; a null where counts every row of the table.
     */
    private static long count(String table, String where) {
        SQLiteDatabase db = new DataBaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, table, where);
    }

    @Test
    public void daysExpensesWithApprovedAndUnapprovedSumsAndAddOpensTheForm() {
        // Approved rows sum to 100.5 and unapproved ones to 40 + 60 = 100, shown as "100.0".
        insert("expense", "head_id", "5", "head", "Stay", "date", DAY, "amount", "100.5", "is_approved", "1");
        insert("expense", "head_id", "5", "head", "Stay", "date", DAY, "amount", "40", "is_approved", "0");
        insert("expense", "head_id", "5", "head", "Stay", "date", DAY, "amount", "60", "is_approved", "0");
        // A different date, so it must stay out of the list, which leaves 3 rows.
        insert("expense", "head_id", "5", "head", "Stay", "date", "2026-12-04", "amount", "999", "is_approved", "0");
        MainActivityDrawer home = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();
        ((ListView) home.findViewById(R.id.drawer_list)).performItemClick(null, 2, 2);
        assertEquals(Expense_for_date.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ActivityController<Expense_for_date> screen = screen(DAY);
        Expense_for_date activity = screen.get();
        assertEquals(3, ((ListView) activity.findViewById(R.id.xpense_month)).getAdapter().getCount());
        assertEquals("100.5", ((TextView) activity.findViewById(R.id.app_sum)).getText().toString());
        assertEquals("100.0", ((TextView) activity.findViewById(R.id.unapp_sum)).getText().toString());
        activity.findViewById(R.id.add).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddExpenseDrawer.class.getName(), add.getComponent().getClassName());
        assertEquals(DAY, add.getStringExtra("date"));
        assertEquals("add", add.getStringExtra("mode"));
        assertEquals("1", add.getStringExtra("half"));

        // back from the form, the list and the sums show what it saved
        insert("expense", "head_id", "5", "head", "Stay", "date", DAY, "amount", "5", "is_approved", "0");
        // The lifecycle round trip stands in for returning from the form: the screen must reload,
        // giving 4 rows and an unapproved sum of 100 + 5 = 105.0.
        screen.pause().stop().restart().resume();
        assertEquals(4, ((ListView) activity.findViewById(R.id.xpense_month)).getAdapter().getCount());
        assertEquals("105.0", ((TextView) activity.findViewById(R.id.unapp_sum)).getText().toString());
    }

    @Test
    public void addIsRefusedForASubmittedOrApprovedHalf() {
        // Half 1 of December 2026 is marked submitted but not approved, so add must toast and
        // start nothing.
        insert("expense_submit", "half", "1", "year", "2026", "month", "12", "is_submitted", "1", "is_approved", "0");
        Expense_for_date submitted = open(DAY);
        submitted.findViewById(R.id.add).performClick();
        assertEquals("Expenses for this half is already submitted", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(submitted).getNextStartedActivity());

        // For November the half is both submitted and approved, and the approved message is
        // expected.
        insert("expense_submit", "half", "1", "year", "2026", "month", "11", "is_submitted", "1", "is_approved", "1");
        open("2026-11-02").findViewById(R.id.add).performClick();
        assertEquals("Expenses for this half is already approved", ShadowToast.getTextOfLatestToast());

        // nothing recorded: up to October 2017 counts as approved, later as open
        open("2017-10-05").findViewById(R.id.add).performClick();
        assertEquals("Expenses for this half is already approved", ShadowToast.getTextOfLatestToast());
        // November 2017 has no expense_submit row and lies past the cutoff, so add must open the
        // form.
        Expense_for_date november = open("2017-11-05");
        november.findViewById(R.id.add).performClick();
        assertEquals(AddExpenseDrawer.class.getName(), shadowOf(november).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailPopupShowsTheExpenseAndOpensItsAttachment() throws Exception {
        // Head -1 row with route, claim reason, discrepancy and a server id; the popup must show
        // these fields, and its delete button is expected hidden.
        insert("expense", "head_id", "-1", "head", "Travelling", "date", DAY, "amount", "250", "is_approved", "0",
                "remark", "Clinic round", "start_loc", "Home", "end_loc", "City Clinic", "claim_reason", "Longer route",
                "discrepancy", "Distance differs", "expense_id_server", "77");
        // file_path holds two paths joined by a comma, so the popup gets two image rows: the local
        // file first, then the server attachment.
        String local = new File("stubs/files/expense/bill1.png").getAbsolutePath();
        insert("expense_attachment", "expense_id", "1", "file_path", local + "," + TestSupport.attachment());
        Expense_for_date activity = open(DAY);
        Dialog popup = popup(activity, 0);
        assertEquals(": Travelling", text(popup, R.id.headpopup));
        assertEquals(": 03-12-2026", text(popup, R.id.datepopup));
        assertEquals(": 250", text(popup, R.id.amtpopup));
        assertEquals(": Clinic round", text(popup, R.id.remarkpopup));
        assertEquals(": Home", text(popup, R.id.frompopup));
        assertEquals(": City Clinic", text(popup, R.id.topopup));
        // Unlike the other fields, the two remark fields are prefixed " :", and an absent admin
        // remark reads NA.
        assertEquals(" :Longer route", text(popup, R.id.claimremarkpopup));
        assertEquals(" :NA", text(popup, R.id.adminremarkpopup));
        assertEquals(": Distance differs", text(popup, R.id.discrepency));
        assertEquals(": UnApproved", text(popup, R.id.Statusid));
        assertEquals(View.GONE, popup.findViewById(R.id.delete).getVisibility());

        LinearLayout images = (LinearLayout) popup.findViewById(R.id.imgview_lay);
        assertEquals(2, images.getChildCount());
        ImageView onDevice = images.getChildAt(0).findViewById(R.id.img), onServer = images.getChildAt(1).findViewById(R.id.img);
        // Images load off the main thread, so wait for both drawables before checking they were
        // laid out.
        TestSupport.waitFor(() -> onDevice.getDrawable() != null && onServer.getDrawable() != null);
        assertTrue(onDevice.getWidth() > 0 && onServer.getWidth() > 0);
        onDevice.performClick();
        // A tap on an image starts an activity whose "path" extra is that image's path as stored.
        assertEquals(local, shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
        onServer.performClick();
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(Zoom_img.class.getName(), zoom.getComponent().getClassName());
        assertEquals(TestSupport.attachment(), zoom.getStringExtra("path"));
        // Builds Zoom_img from the captured intent, so the zoom screen must start with a server
        // path.
        Robolectric.buildActivity(Zoom_img.class, zoom).setup();
    }

    @Test
    public void unsyncedExpenseIsDeletedOnTheDevice() {
        // No server id, plus a change_log entry for row 1, makes this an unsynced add; delete must
        // remove the expense, its attachment and its log entry without contacting the server.
        insert("expense", "head_id", "5", "head", "Stay", "date", DAY, "amount", "40", "is_approved", "0");
        insert("expense_attachment", "expense_id", "1", "file_path", "/sdcard/bill.png");
        insert("change_log", "Work_id", "1", "Action", "exp_add");
        Expense_for_date activity = open(DAY);
        popup(activity, 0).findViewById(R.id.delete).performClick();
        assertEquals("Expense deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("expense", null) + count("expense_attachment", null) + count("change_log", null));
        // With no rows, the adapter holds a single placeholder string.
        assertEquals("No records to show", ((ListView) activity.findViewById(R.id.xpense_month)).getAdapter().getItem(0));
    }

    @Test
    public void syncedExpenseIsDeletedThroughTheServerUnlessApproved() throws Exception {
        // The server has 9101 unapproved and 9102 approved, while both local copies say
        // unapproved, so only the server can refuse the second delete.
        server.load("expense|9101|E100|Stay|5|" + DAY + "|40|0|-|-|-|0");
        server.load("expense|9102|E100|Stay|5|" + DAY + "|60|1|-|-|-|0");
        insert("expense", "head_id", "5", "head", "Stay", "date", DAY, "amount", "40", "is_approved", "0", "expense_id_server", "9101");
        insert("expense", "head_id", "5", "head", "Stay", "date", DAY, "amount", "60", "is_approved", "0", "expense_id_server", "9102");
        insert("expense_attachment", "expense_id", "1", "file_path", "/sdcard/bill1.png");
        insert("expense_attachment", "expense_id", "2", "file_path", "/sdcard/bill2.png");
        Expense_for_date activity = open(DAY);
        // Row 0 is 9101; its delete goes through the server, so wait for the toast.
        popup(activity, 0).findViewById(R.id.delete).performClick();
        TestSupport.waitFor(() -> "Expense deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count("expense", "expense_id_server = '9101'"));
        assertEquals(0, count("expense_attachment", "expense_id = '1'"));
        // Only the deleted expense's attachment goes; expense 2 keeps its attachment.
        assertEquals(1, count("expense_attachment", "expense_id = '2'"));
        // Asks the server directly to confirm that 9101 is gone there too.
        assertTrue(new ServiceHandler().Postdata(LoginActivity.BaseUrl + "expense/fetchexpensedetailsbyid/format/json",
                Collections.singletonList(new BasicNameValuePair("expense_id", "9101")), activity).contains("\"numResults\":\"0\""));

        // the server has approved the other one meanwhile
        popup(activity, 0).findViewById(R.id.delete).performClick();
        TestSupport.waitFor(() -> "Can not edit,Expense already approved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, count("expense", "expense_id_server = '9102'"));

        // With no active network, the toast comes at once, with no waiting, before any server
        // call.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        popup(activity, 0).findViewById(R.id.delete).performClick();
        assertEquals("Please connect your internet to continue to delete expense", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editAndClaimNeedASyncedExpense() {
        // Four rows: a synced regular head, a synced head -1 (TA), an unsynced regular head and an
        // unsynced head -2 (DA).
        insert("expense", "head_id", "5", "head", "Stay", "date", DAY, "amount", "40", "is_approved", "0", "expense_id_server", "88");
        insert("expense", "head_id", "-1", "head", "TA", "date", DAY, "amount", "70", "is_approved", "0", "expense_id_server", "89");
        insert("expense", "head_id", "5", "head", "Stay", "date", DAY, "amount", "20", "is_approved", "0");
        insert("expense", "head_id", "-2", "head", "DA", "date", DAY, "amount", "30", "is_approved", "0");
        Expense_for_date activity = open(DAY);

        Dialog regular = popup(activity, 0);
        // The claim button is expected hidden for a regular head.
        assertEquals(View.GONE, regular.findViewById(R.id.claim).getVisibility());
        regular.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddExpenseDrawer.class.getName(), edit.getComponent().getClassName());
        assertEquals("edit", edit.getStringExtra("mode"));
        assertEquals("88", edit.getStringExtra("exp_id"));
        // exp_id carries the server id, while exp_id_row carries the local row id.
        assertEquals("1", edit.getStringExtra("exp_id_row"));

        // The synced TA row's claim opens the claims screen with its head name.
        popup(activity, 1).findViewById(R.id.claim).performClick();
        Intent claim = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClaimsDrawer.class.getName(), claim.getComponent().getClassName());
        assertEquals("TA", claim.getStringExtra("head"));

        popup(activity, 2).findViewById(R.id.edit).performClick();
        assertTrue(TestSupport.latestAlert().startsWith("Can not edit unsynced expense"));
        popup(activity, 3).findViewById(R.id.claim).performClick();
        assertTrue(TestSupport.latestAlert().startsWith("Can not claim unsynced TA/DA"));
        // Both refusals show an alert and start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
