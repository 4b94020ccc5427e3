/*
 * Builds one editable row per product before the adapter sees the list. Promoted names from
 * drug_promoted come first, in stored order. Each entry of the prescribed JSON then updates the
 * row of the same name (case ignored) or is appended, and is marked prescribed. The count of
 * top-five entries is copied to every row. submit() writes the prescribed rows back in list order,
 * in the format that onCreateView parses.
 */
package com.zalnevan;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Stockist.DrugToDo;
import com.adapter.RecViewForPrescriberNew;
import com.galdavik.DataBaseHelper;
import com.galdavik.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Update Rx: the client's products (its promoted drugs and any already prescribed) with their
 * prescribed state from the "prescribed" extra. Submit stores the new prescribed JSON in the
 * client's row and ends the activity with RESULT_OK.
 */
public class PrescribedNew extends Fragment {
    ArrayList<DrugToDo> drugToDos = new ArrayList<>();
    String client_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycle_for_feedback, container, false);
        Bundle extras = getActivity().getIntent().getExtras();
        client_id = extras.getString("Client_id");
        // The field outlives the view, so without this a second onCreateView would append the
        // products again.
        drugToDos.clear();
        SQLiteDatabase db = new DataBaseHelper(getActivity()).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT drug_promoted FROM Client WHERE client_id = ?", new String[]{String.valueOf(client_id)});
        if (cursor.moveToFirst() && cursor.getString(0) != null) {
            for (String name : cursor.getString(0).split(",")) {
                // Names are trimmed and blanks are skipped: "Alpha, ,Beta" gives Alpha and Beta.
                if (!name.trim().equals("")) drug(name.trim());
            }
        }
        cursor.close();
        db.close();
        int topCount = 0;
        String prescribed = extras.getString("prescribed");
        if (prescribed != null && !prescribed.trim().equals("")) {
            try {
                JSONArray entries = new JSONArray(prescribed);
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    // Promoted Alpha,Beta plus a prescribed Gamma give three rows: Alpha, Beta,
                    // Gamma. A prescribed "alpha" would mark the existing Alpha row instead of
                    // adding one.
                    DrugToDo drug = drug(entry.getString("drug_name"));
                    drug.setIsPrescribed(true);
                    drug.setIsTopFive(entry.optBoolean("is_top_five"));
                    String rank = entry.optString("rank", "0");
                    // A rank of "3" is shown as "Rank 3", while "0" or a missing rank stays "0";
                    // submit() strips the prefix again.
                    drug.setRank(rank.equals("0") ? "0" : "Rank " + rank);
                    drug.setCategory(entry.optString("prescribe_frequency", "0"));
                    if (drug.getIsTopFive()) topCount++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Every row gets the same total, for example 5 when five entries arrive with is_top_five
        // true.
        for (DrugToDo drug : drugToDos) drug.setTopCount(topCount);

        RecyclerView recyclerView = view.findViewById(R.id.cardList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecViewForPrescriberNew adapter = new RecViewForPrescriberNew(getActivity(), drugToDos);
        adapter.setEditable(true);
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.cloud).setVisibility(drugToDos.isEmpty() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.submit).setOnClickListener(v -> submit());
        return view;
    }

    /** The listed product of that name, added to the list when it is not there yet. */
    private DrugToDo drug(String name) {
        // Case is ignored and the first match wins, so a row keeps the spelling it was first added
        // with.
        for (DrugToDo drug : drugToDos) {
            if (drug.getDrugName().equalsIgnoreCase(name)) return drug;
        }
        DrugToDo drug = new DrugToDo(name);
        drugToDos.add(drug);
        return drug;
    }

    /**
     * Only prescribed rows are written, in list order; when there are none, "[]" is stored. The
     * activity finishes with RESULT_OK even when no Client row matched client_id, so the caller
     * reloads either way.
     */
    void submit() {
        JSONArray prescribed = new JSONArray();
        try {
            for (DrugToDo drug : drugToDos) {
                if (!drug.getIsPrescribed()) continue;
                JSONObject entry = new JSONObject();
                entry.put("drug_name", drug.getDrugName());
                entry.put("is_top_five", drug.getIsTopFive());
                entry.put("rank", drug.getRank().replace("Rank ", ""));
                entry.put("prescribe_frequency", drug.getCategory());
                prescribed.put(entry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ContentValues values = new ContentValues();
        values.put("drug_prescribed_json", prescribed.toString());
        SQLiteDatabase db = new DataBaseHelper(getActivity()).getWritableDatabase();
        db.update("Client", values, "client_id = ?", new String[]{String.valueOf(client_id)});
        db.close();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}
