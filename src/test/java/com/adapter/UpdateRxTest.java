/*
 * Runs the Update Rx flow under Robolectric against the local database. A client is inserted and
 * the home drawer opens the client list. A row's Update Rx button starts CloseVisitNew for a
 * result, and the product rows are edited through their dialogs. The helpers lay a RecyclerView
 * out so row views exist, drive a row's dialog, and build a product screen from a drug count and a
 * number of top-five picks. The tests check what submit stores, the network check, the five-slot
 * limit, rank hiding, and that cancelling or un-prescribing restores a row.
 */
package com.adapter;

import static com.galdavik.TestSupport.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdavik.DataBaseHelper;
import com.galdavik.MainActivityDrawer;
import com.galdavik.R;
import com.galdavik.TestSupport;
import com.Stockist.DrugToDo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UpdateRxTest {
    Context app;

    @Before
    public void setUp() {
        app = TestSupport.signedIn();
    }

    /**
     * A RecyclerView binds rows only after measure and layout; without this step,
     * findViewHolderForAdapterPosition returns null.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** Clicks a view of a row, then, for a dialog, picks the radio button and presses OK or Cancel. */
    private static void choose(RecyclerView list, int row, int viewId, int radioId, int buttonId) {
        laidOut(list).findViewHolderForAdapterPosition(row).itemView.findViewById(viewId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A radioId of 0 skips the choice and leaves the radio buttons as the dialog opened them.
        if (radioId != 0) ((RadioButton) dialog.findViewById(radioId)).setChecked(true);
        dialog.findViewById(buttonId).performClick();
    }

    /**
     * Client C1 has Alpha and Beta promoted and Gamma already prescribed. The list first reads
     * "Prescribing: Gamma", and the product screen has three rows: Alpha, Beta, then Gamma after
     * the promoted ones.
     */
    @Test
    public void updateRxFromTheClientListStoresThePrescriptionAndTheListShowsIt() throws Exception {
        insert("Client", "client_id", "C1", "name", "Dr. Mehta", "city", "Pune", "drug_promoted", "Alpha,Beta",
                "drug_prescribed_json", "[{\"drug_name\":\"Gamma\",\"is_top_five\":false,\"rank\":\"0\",\"prescribe_frequency\":\"Once\"}]");
        MainActivityDrawer home = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();
        ((android.widget.ListView) home.findViewById(R.id.drawer_list)).performItemClick(null, 5, 5);
        // The click on position 5 (Update Rx) only commits the fragment transaction; idling the
        // main looper runs it, so the frame holds the client list.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView clients = laidOut((RecyclerView) home.getSupportFragmentManager().findFragmentById(R.id.frame).getView());
        View row = clients.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Dr. Mehta", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("Prescribing: Gamma", ((TextView) row.findViewById(R.id.status)).getText().toString());
        row.findViewById(R.id.updaterx).performClick();
        // The click must have started an activity for a result. Its intent is used to build
        // CloseVisitNew and later to deliver the result back.
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;

        CloseVisitNew visit = Robolectric.buildActivity(CloseVisitNew.class, started).setup().get();
        RecyclerView products = visit.getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.cardList);
        assertEquals(3, products.getAdapter().getItemCount());
        // This prescribes Alpha with the Consistent frequency; the dialog that was confirmed is
        // the one titled Select Frequency.
        choose(products, 0, R.id.toggleButton1, R.id.Consistent, R.id.ok);
        assertEquals("Select Frequency", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.header)).getText().toString());
        // This ranks Alpha second through its checkbox, after Alpha has been prescribed.
        choose(products, 0, R.id.checkbox, R.id.rank2, R.id.ok);
        visit.findViewById(R.id.submit).performClick();
        assertTrue(visit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(visit).getResultCode());

        Cursor c = new DataBaseHelper(app).getReadableDatabase().rawQuery("SELECT drug_prescribed_json FROM Client WHERE client_id = 'C1'", null);
        c.moveToFirst();
        JSONArray stored = new JSONArray(c.getString(0));
        c.close();
        // Beta stays unprescribed and is left out, so two entries remain, in row order. The rank
        // is stored as "2", without the "Rank " prefix.
        assertEquals(2, stored.length());
        JSONObject alpha = stored.getJSONObject(0);
        assertEquals("Alpha", alpha.getString("drug_name"));
        assertTrue(alpha.getBoolean("is_top_five"));
        assertEquals("2", alpha.getString("rank"));
        assertEquals("Consistent", alpha.getString("prescribe_frequency"));
        assertEquals("Gamma", stored.getJSONObject(1).getString("drug_name"));

        // Delivering RESULT_OK to the home activity makes the list reload, and the summary follows
        // the stored order: Alpha, then Gamma.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, null);
        RecyclerView reloaded = laidOut((RecyclerView) home.getSupportFragmentManager().findFragmentById(R.id.frame).getView());
        assertEquals("Prescribing: Alpha, Gamma",
                ((TextView) reloaded.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void updateRxNeedsTheNetwork() {
        insert("Client", "client_id", "C1", "name", "Dr. Mehta");
        MainActivityDrawer home = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();
        ((android.widget.ListView) home.findViewById(R.id.drawer_list)).performItemClick(null, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        // The network is removed only after the list is shown, so only the Update Rx click meets
        // the check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecyclerView clients = laidOut((RecyclerView) home.getSupportFragmentManager().findFragmentById(R.id.frame).getView());
        clients.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.updaterx).performClick();
        assertEquals("Please connect your internet to continue to Update Rx.", TestSupport.latestAlert());
    }

    /** Update Rx for a client's products: the first topFive + 1 prescribed, the first topFive ranked. */
    private RecyclerView productList(int count, int topFive) throws Exception {
        // For example, count 4 and topFive 2 give Drug 0 and Drug 1 ranked 1 and 2, Drug 2
        // prescribed without a rank, and Drug 3 not prescribed. Each call uses its own client id,
        // "C" plus count.
        StringBuilder promoted = new StringBuilder();
        JSONArray prescribed = new JSONArray();
        for (int i = 0; i < count; i++) {
            promoted.append(i == 0 ? "" : ",").append("Drug ").append(i);
            if (i <= topFive) prescribed.put(new JSONObject().put("drug_name", "Drug " + i).put("is_top_five", i < topFive)
                    .put("rank", i < topFive ? String.valueOf(i + 1) : "0").put("prescribe_frequency", "Once"));
        }
        insert("Client", "client_id", "C" + count, "drug_promoted", promoted.toString());
        Intent intent = new Intent(app, CloseVisitNew.class).putExtra("Client_id", "C" + count).putExtra("prescribed", prescribed.toString());
        return laidOut(Robolectric.buildActivity(CloseVisitNew.class, intent).setup().get().getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.cardList));
    }

    /**
     * Reads the row models from the adapter, so that state the views don't show, such as isTopFive
     * and rank, can be checked.
     */
    private static ArrayList<DrugToDo> drugs(RecyclerView list) {
        return ((RecViewForPrescriberNew) list.getAdapter()).drugToDos;
    }

    @Test
    public void topFiveIsLimitedToFiveAndTakenRanksAreHidden() throws Exception {
        // Drug 0 to Drug 4 hold ranks 1 to 5, so Drug 5, prescribed but unranked, is refused a
        // top-five place.
        RecyclerView list = productList(7, 5);
        ArrayList<DrugToDo> five = drugs(list);
        laidOut(list).findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.checkbox).performClick();
        assertEquals("Top 5 already selected", ShadowToast.getTextOfLatestToast());
        assertFalse(five.get(5).getIsTopFive());

        list = productList(4, 2);
        laidOut(list).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.checkbox).performClick();
        Dialog ranks = ShadowDialog.getLatestDialog();
        // Ranks 1 and 2 are held by Drug 0 and Drug 1, so the dialog for Drug 2 hides them and
        // offers rank 3.
        assertEquals(View.GONE, ranks.findViewById(R.id.rank1).getVisibility());
        assertEquals(View.GONE, ranks.findViewById(R.id.rank2).getVisibility());
        assertEquals(View.VISIBLE, ranks.findViewById(R.id.rank3).getVisibility());

        // a row must be prescribed before it can be ranked
        laidOut(list).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.checkbox).performClick();
        assertEquals("Please select 'Is Prescribing' first to add product in Top 5", TestSupport.latestAlert());

        // a rank held by a product far below the shown rows is taken too
        JSONArray prescribed = new JSONArray().put(new JSONObject().put("drug_name", "Drug 0").put("prescribe_frequency", "Once"))
                .put(new JSONObject().put("drug_name", "Drug 99").put("is_top_five", true).put("rank", "1").put("prescribe_frequency", "Once"));
        // Drug 0 is prescribed without a rank and Drug 99 holds Rank 1. With 100 promoted names,
        // Drug 99 is the last row.
        StringBuilder promoted = new StringBuilder("Drug 0");
        for (int i = 1; i < 100; i++) promoted.append(",Drug ").append(i);
        insert("Client", "client_id", "C100", "drug_promoted", promoted.toString());
        Intent intent = new Intent(app, CloseVisitNew.class).putExtra("Client_id", "C100").putExtra("prescribed", prescribed.toString());
        list = Robolectric.buildActivity(CloseVisitNew.class, intent).setup().get().getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.cardList);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 99 has no view holder, so the rank dialog for row 0 must find Rank 1 taken from the
        // product data rather than from the bound rows.
        assertNull(list.findViewHolderForAdapterPosition(99));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.rank1).getVisibility());
    }

    @Test
    public void cancelRevertsAndUnprescribingFreesTheRank() throws Exception {
        // Drug 0 holds Rank 1, Drug 1 is prescribed without a rank, and Drug 2 is not prescribed.
        RecyclerView list = productList(3, 1);
        ArrayList<DrugToDo> drugs = drugs(list);
        // cancelling the rank leaves the row as it was
        choose(list, 1, R.id.checkbox, R.id.rank2, R.id.cancel);
        assertFalse(drugs.get(1).getIsTopFive());
        assertEquals("0", drugs.get(1).getRank());
        // cancelling the category leaves the row unprescribed
        choose(list, 2, R.id.toggleButton1, R.id.onoff, R.id.cancel);
        assertFalse(drugs.get(2).getIsPrescribed());
        assertEquals("0", drugs.get(2).getCategory());

        // un-prescribing the ranked row clears it and frees Rank 1 for another
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.toggleButton1).performClick();
        assertFalse(drugs.get(0).getIsPrescribed());
        assertFalse(drugs.get(0).getIsTopFive());
        assertEquals("0", drugs.get(0).getCategory());
        choose(list, 1, R.id.checkbox, R.id.rank1, R.id.ok);
        assertEquals("Rank 1", drugs.get(1).getRank());
        assertTrue(drugs.get(1).getIsTopFive());
    }
}
