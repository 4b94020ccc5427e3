package com.zalnevan;

import static com.galdavik.TestSupport.insert;
import static com.galdavik.TestSupport.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.adapter.CloseVisitDrawer;
import com.galdavik.DataBaseHelper;
import com.galdavik.MainActivityDrawer;
import com.galdavik.R;
import com.galdavik.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.FieldServer;

@RunWith(RobolectricTestRunner.class)
public class CloseVisitTest {
    /**
     * Shared across tests, because TestSupport.server starts the server only once and keeps it in
     * a static field.
     */
    FieldServer server;
    Context app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = TestSupport.signedIn();
        // drug_promoted is a comma-separated list, so C1 has Alpha and Beta rows; C2's empty list
        // gives none.
        insert("Client", "client_id", "C1", "name", "Dr. Mehta", "drug_promoted", "Alpha,Beta");
        insert("Client", "client_id", "C2", "name", "Dr. None", "drug_promoted", "");
        // Status 10 marks W1 open; a successful close is expected to set it to 50.
        insert("Workoder_today", "work_id", "W1", "order_no", "O1", "client_id", "C1", "client_name", "Dr. Mehta",
                "date", today(), "status", "10");
    }

    private CloseVisitDrawer open(String client) {
        // These are the extras the home list passes when an open visit is tapped.
        Intent intent = new Intent(app, CloseVisitDrawer.class).putExtra("WoID", "W1").putExtra("order", "O1").putExtra("Client_id", client);
        return Robolectric.buildActivity(CloseVisitDrawer.class, intent).setup().get();
    }

    private static PromotedDrugs promoted(CloseVisitDrawer activity) {
        // The PROMOTED tab is one fragment among several in the activity, so it is found by type.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PromotedDrugs) return (PromotedDrugs) f;
        }
        throw new AssertionError("no PROMOTED tab");
    }

    /** Rates the drug in that row, then submits with the notes. */
    private static void rateAndSubmit(CloseVisitDrawer activity, int row, int answer, String notes) {
        // A negative row skips rating, so only the submit and notes dialogs run.
        View view = promoted(activity).getView();
        if (row >= 0) {
            RecyclerView list = view.findViewById(R.id.cardList);
            // A RecyclerView creates no children until measured and laid out, so getChildAt would
            // return null.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            // A row tap opens the rating dialog; answer is the id of one of its radio buttons.
            list.getChildAt(row).performClick();
            ((RadioButton) ShadowDialog.getLatestDialog().findViewById(answer)).setChecked(true);
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        }
        // Each getLatestDialog call refers to the dialog shown most recently, so rating has to
        // finish before submit opens the notes dialog.
        view.findViewById(R.id.submit).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.othernotes)).setText(notes);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
    }

    /**
     * Assumes W1 exists, as setUp inserts it; with no row, getString on the cursor fails.
     */
    private String visitColumn(String column) {
        SQLiteDatabase db = new DataBaseHelper(app).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT " + column + " FROM Workoder_today WHERE work_id = 'W1'", null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    /**
     * Returns null when the query has no row, which the assertNull checks and the polling lambdas
     * depend on.
     */
    private String one(String sql) {
        Cursor c = new DataBaseHelper(app).getReadableDatabase().rawQuery(sql, null);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    private void offline() {
        // With no active network info, the app sees the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void closingWritesTheFeedbackAndGoesHomeAndTheFeedbackScreenShowsIt() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.07);
        fix.setLongitude(72.87);
        // Timestamped now so the fix is current; the close is expected to store its coordinates
        // with source gps.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        CloseVisitDrawer activity = open("C1");
        // Row 0 is Alpha, rated with R.id.one; Beta is left unrated.
        rateAndSubmit(activity, 0, R.id.one, "dose: 5mg/day");

        // feddback_json is a JSON array whose first object maps each drug to its answer, plus
        // Other Notes.
        JSONObject feedback = new JSONArray(visitColumn("feddback_json")).getJSONObject(0);
        assertEquals("yes", feedback.getString("Alpha"));
        assertEquals("maybe", feedback.getString("Beta"));
        // The notes turn "dose: 5mg/day" into "Dose  5mg Day": the colon and slash each become a
        // space, giving two spaces after Dose, and each word is capitalised.
        assertEquals("Dose  5mg Day", feedback.getString("Other Notes"));
        assertEquals("50", visitColumn("status"));
        assertEquals("19.07,72.87", visitColumn("checkout_latitude_longitude"));
        assertEquals("gps", visitColumn("closed_source"));
        // Closing also logs the work id in change_log with action close.
        assertEquals("W1", one("SELECT Work_id FROM change_log WHERE Action = 'close'"));
        // The cleaned notes are stored as a conversation entry for the client and order.
        assertEquals("Dose  5mg Day", one("SELECT text FROM conversation WHERE client_id = 'C1' AND visit_id = 'O1'"));
        assertNull(app.getSharedPreferences("MyPrefs", 0).getString("json_of_promoted", null));
        assertEquals(MainActivityDrawer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // the closed visit opens its feedback from the home list
        MainActivityDrawer home = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();
        android.widget.ListView visits = home.findViewById(R.id.visits);
        // W1 is the only visit today and is now closed, so tapping position 0 opens the feedback
        // screen with the visit id as extra id.
        visits.performItemClick(null, 0, 0);
        Intent feedbackScreen = shadowOf(home).getNextStartedActivity();
        assertEquals("W1", feedbackScreen.getStringExtra("id"));
        VisitFeedback screen = Robolectric.buildActivity(VisitFeedback.class, feedbackScreen).setup().get();
        // Fragment 1 is the feedback tab; allText puts each label on the line before its value, so
        // Alpha's yes shows under Ready To Prescribe and Beta's maybe under Sample Given.
        String shown = allText(screen.getSupportFragmentManager().getFragments().get(1).getView());
        assertTrue(shown, shown.contains("Ready To Prescribe\nAlpha") && shown.contains("Sample Given\nBeta"));
    }

    @Test
    public void todaysLeaveIsCancelledThroughTheServerOnClosing() throws Exception {
        // The fields follow the local row: id 81, employee E100 from signedIn, today's date, type
        // CL and status Approved.
        server.load("leave|81|E100|" + today() + "|CL|Approved");
        insert("login_today_status", "id_from_server", "81", "leave_status", "Approved", "date", today(), "leave_type", "CL");
        CloseVisitDrawer activity = open("C1");
        // No drug is rated and the notes are empty; only the leave handling is under test.
        rateAndSubmit(activity, -1, 0, "");
        // The cancel reply comes back through the main looper, so waitFor polls, idling the looper
        // every 50 ms for up to 200 rounds.
        TestSupport.waitFor(() -> "Cancelled".equals(one("SELECT leave_status FROM login_today_status WHERE id_from_server = '81'")));
        assertEquals("Cancelled", server.leaveStatus("81"));
        assertEquals("50", visitColumn("status"));
        // After an online cancel, no LeaveCancel preference is left behind.
        assertFalse(app.getSharedPreferences("MyPrefs", 0).contains("LeaveCancel"));
        assertEquals(MainActivityDrawer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void todaysMdlLeaveIsCancelledByTheLeaveLogicAndARefusalShowsItsMessage() throws Exception {
        server.load("leave|82|E100|" + today() + "|MDL|Approved");
        insert("login_today_status", "id_from_server", "82", "leave_status", "Approved", "date", today(), "leave_type", "MDL");
        CloseVisitDrawer activity = open("C1");
        rateAndSubmit(activity, -1, 0, "");
        // MDL leave is cancelled on the server as well, and the local row follows once the reply
        // is handled.
        TestSupport.waitFor(() -> "Cancelled".equals(server.leaveStatus("82")));
        TestSupport.waitFor(() -> "Cancelled".equals(one("SELECT leave_status FROM login_today_status WHERE id_from_server = '82'")));

        // the server already has the next leave cancelled: its message shows and nothing changes here
        server.load("leave|83|E100|" + today() + "|CL|Cancelled");
        // The local row still says Approved while the server line says Cancelled, so the server's
        // refusal path runs.
        insert("login_today_status", "id_from_server", "83", "leave_status", "Approved", "date", today(), "leave_type", "CL");
        CloseVisitDrawer again = open("C1");
        rateAndSubmit(again, -1, 0, "");
        // The dialog is checked for a message view first, since the notes dialog has none and
        // latestAlert would fail on it.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && "Leave is already cancelled".equals(TestSupport.latestAlert()));
        assertEquals("Approved", one("SELECT leave_status FROM login_today_status WHERE id_from_server = '83'"));
        // A refused cancel keeps the visit screen open and leaves the local leave row unchanged.
        assertFalse(again.isFinishing());
    }

    @Test
    public void offlineTheCloseIsRefusedWithATodaysLeaveButNotWithAnotherDays() {
        // Leave 84 is only local; going offline makes the app decide without the server.
        insert("login_today_status", "id_from_server", "84", "leave_status", "Approved", "date", today(), "leave_type", "MDL");
        offline();
        rateAndSubmit(open("C1"), -1, 0, "");
        // An MDL leave today blocks the close with its own message, and W1 stays open with status
        // 10.
        assertEquals(app.getString(R.string.mdlalertvisitclose), TestSupport.latestAlert());
        assertEquals("10", visitColumn("status"));

        // The preference and the table are switched to CL together, which gives a different
        // refusal asking for a connection.
        app.getSharedPreferences("MyPrefs", 0).edit().putString("LeaveType", "CL").commit();
        new DataBaseHelper(app).getWritableDatabase().execSQL("UPDATE login_today_status SET leave_type = 'CL'");
        rateAndSubmit(open("C1"), -1, 0, "");
        assertTrue(TestSupport.latestAlert().startsWith("Please connect to internet to close visit"));
        assertEquals("10", visitColumn("status"));

        // With the leave dated 2020-01-01 in both places it is no longer today's, so the close
        // goes through offline.
        app.getSharedPreferences("MyPrefs", 0).edit().putString("LeaveCancel", "2020-01-01").commit();
        new DataBaseHelper(app).getWritableDatabase().execSQL("UPDATE login_today_status SET date = '2020-01-01'");
        CloseVisitDrawer activity = open("C1");
        rateAndSubmit(activity, -1, 0, "");
        assertEquals("50", visitColumn("status"));
        assertEquals("Visit closed", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivityDrawer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void answersMergeAllDrugsThenPromotedThenPrescribed() throws Exception {
        // The answer sources merge in order, each later one overwriting: all drugs gives Alpha no
        // and Gamma yes, the promoted rating sets Alpha yes, and the prescribed list sets Beta no
        // over the promoted default of maybe.
        app.getSharedPreferences("MyPrefs", 0).edit().putString("json_of_allDrug", "{\"Alpha\":\"no\",\"Gamma\":\"yes\"}")
                .putString("json_of_prescribed", "{\"Beta\":\"no\"}").commit();
        rateAndSubmit(open("C1"), 0, R.id.one, "");
        JSONObject feedback = new JSONArray(visitColumn("feddback_json")).getJSONObject(0);
        assertEquals("yes", feedback.getString("Alpha"));
        assertEquals("no", feedback.getString("Beta"));
        assertEquals("yes", feedback.getString("Gamma"));
        assertEquals("", feedback.getString("Other Notes"));
        // Empty notes create no conversation row.
        assertNull(one("SELECT text FROM conversation"));
    }

    @Test
    public void notesFilterDropsBlockedCharactersTypedAlone() {
        PromotedDrugs fragment = promoted(open("C1"));
        // fil is an InputFilter: returning "" drops the typed text, and returning null accepts it
        // unchanged, so a lone # or ^| is dropped while "ab#" passes.
        assertEquals("", fragment.fil.filter("#", 0, 1, new SpannableStringBuilder(), 0, 0));
        assertEquals("", fragment.fil.filter("^|", 0, 2, new SpannableStringBuilder(), 0, 0));
        assertNull(fragment.fil.filter("ab#", 0, 3, new SpannableStringBuilder(), 0, 0));
    }

    @Test
    public void clientWithoutPromotedDrugsShowsTheCloudAndNoSubmit() {
        View view = promoted(open("C2")).getView();
        // A client with no promoted drugs shows the cloud placeholder and hides submit.
        assertEquals(View.VISIBLE, view.findViewById(R.id.cloud).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.submit).getVisibility());
    }

    @Test
    public void visitDetailsShowObjectiveReasonsCompanionsAndProducts() {
        // all_mrs maps the accompanying employee id to the name shown.
        insert("all_mrs", "emp_id", "E101", "username", "Ravi Kumar");
        // close_visit_data is a JSON object whose promoted and prescribed values are JSON arrays
        // encoded as strings, hence the doubled escaping; the screen should join the promoted
        // names with commas, show prescribed drugs with their frequency, and list top-five drugs
        // with their rank.
        insert("Workoder_today", "work_id", "W9", "order_no", "O9", "client_id", "C1", "status", "50", "call_objective", "Launch",
                "call_objective_remark", "Went well", "less_reason", "Short day", "is_visit_deviated", "1",
                "visit_deviation_reason", "Road closed", "accompaniedby", "E101",
                "close_visit_data", "{\"promoted\":\"[{\\\"drug_name\\\":\\\"Alpha\\\"},{\\\"drug_name\\\":\\\"Beta\\\"}]\","
                        + "\"prescribed\":\"[{\\\"drug_name\\\":\\\"Alpha\\\",\\\"is_top_five\\\":true,\\\"rank\\\":\\\"2\\\",\\\"prescribe_frequency\\\":\\\"Once\\\"}]\"}");
        VisitFeedback screen = Robolectric.buildActivity(VisitFeedback.class, new Intent(app, VisitFeedback.class).putExtra("id", "W9")).setup().get();
        // Fragment 0 is the details tab.
        String shown = allText(screen.getSupportFragmentManager().getFragments().get(0).getView());
        assertTrue(shown, shown.contains("Launch\n") && shown.contains("Went well\n") && shown.contains("Short day\n")
                && shown.contains("Road closed\n") && shown.contains("Accopmpanied By\nRavi Kumar\n")
                && shown.contains("Promoted Products\nAlpha,Beta\n") && shown.contains("Prescribing Products\nAlpha - Once\n")
                && shown.contains("Top 5 Products\nAlpha-2\n"));

        // An id with no matching visit shows a toast instead of details.
        Robolectric.buildActivity(VisitFeedback.class, new Intent(app, VisitFeedback.class).putExtra("id", "nope")).setup();
        assertEquals("No data Available for that visit", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Walks the view tree depth first, adding each TextView's text and a newline. Buttons and
     * EditTexts are TextViews, so their text is included too; children are read only from
     * ViewGroups, and any other view adds nothing.
     */
    private static String allText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder s = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) s.append(allText(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }
}
