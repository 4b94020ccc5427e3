/*
 * Lists every client by name with a one-line summary of what it prescribes. load() reads the
 * Client table and builds a DoctorToDo per row, plus a status text keyed by client_id. It hands
 * both to a new adapter. A result for request 101 with RESULT_OK reruns load(), so the summary
 * shows what was just saved.
 */
package com.zalnevan;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adapter.ClientProductConversionAdapter;
import com.galdavik.DataBaseHelper;
import com.galdavik.DoctorToDo;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;

/** The Update Rx list: every client with the products it prescribes; Update Rx opens CloseVisitNew. */
public class UpdateRxFragment extends Fragment {
    /**
     * Kept as a field so that load() can swap a new adapter into the same view.
     */
    RecyclerView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        load();
        return list;
    }

    void load() {
        ArrayList<DoctorToDo> clients = new ArrayList<>();
        HashMap<String, String> status = new HashMap<>();
        SQLiteDatabase db = new DataBaseHelper(getActivity()).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT client_id, name, city, drug_prescribed_json, top5, drug_frequency, doc_type, doc_type_id"
                + " FROM Client ORDER BY name", null);
        while (c.moveToNext()) {
            clients.add(new DoctorToDo(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getString(6), c.getString(7)));
            StringBuilder names = new StringBuilder();
            try {
                // A null, empty or malformed drug_prescribed_json ends up in the catch and leaves
                // names empty.
                JSONArray prescribed = new JSONArray(c.getString(3));
                for (int i = 0; i < prescribed.length(); i++) {
                    names.append(i == 0 ? "" : ", ").append(prescribed.getJSONObject(i).getString("drug_name"));
                }
            } catch (Exception e) {
                // no prescription recorded yet
            }
            // [{"drug_name":"Alpha"},{"drug_name":"Gamma"}] gives "Prescribing: Alpha, Gamma", and
            // no names gives "Rx not updated".
            status.put(c.getString(0), names.length() == 0 ? "Rx not updated" : "Prescribing: " + names);
        }
        c.close();
        db.close();
        list.setAdapter(new ClientProductConversionAdapter(clients, getActivity(), true, this, true, status));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result other than RESULT_OK, leaves the list as it is.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            load();
        }
    }
}
