/*
 * Shows the stored outcome of one visit, read from the local database by the work id in the
 * hosting activity's intent. initView binds the layout's views and calls feedData, which queries
 * the visit row and fills the objective, remark, less-call and deviation views. feedData also
 * looks up the names of accompanying staff and parses the row's JSON into key and text pairs.
 * Those pairs drive addDataTolayout, which appends titled product sections after the
 * accompanied-by rows. getMrNameById turns a comma list of employee ids into one joined name
 * string, or the marker 0.
 */
package com.zalnevan;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galdavik.DataBaseHelper;
import com.galdavik.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeddbackVisitDetails_new extends Fragment {

    String id;
    int color;
    TextView other_notes, callObjectiveRemark, callObjective, remHard;
    LinearLayout lay, lesslay;
    TextView lesscallreason, deviationreason;
    LinearLayout devilay;

    public FeddbackVisitDetails_new(int color) {
        this.color = color;
    }

    /**
     * The no-argument constructor is the one the fragment framework uses when it recreates the
     * fragment, and color then stays 0.
     */
    public FeddbackVisitDetails_new() {
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedback_data, container, false);
        // The id comes from the activity's intent, not from fragment arguments. Without extras id
        // stays null, and String.valueOf binds it to the query as the text null.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            id = extras.getString("id");
        }
        // feedData, reached through initView, writes into the views found there, so it can only
        // run after the inflate.
        initView(view);
        return view;
    }

    private void initView(View view) {
        other_notes = view.findViewById(R.id.other_notes);
        callObjective = view.findViewById(R.id.callObjective);
        callObjectiveRemark = view.findViewById(R.id.callObjectiveRemark);
        remHard = view.findViewById(R.id.remHard);
        lay = view.findViewById(R.id.lin);
        lesslay = view.findViewById(R.id.lesslay);
        lesscallreason = view.findViewById(R.id.lesscallreason);
        deviationreason = view.findViewById(R.id.deviationreason);
        devilay = view.findViewById(R.id.devilay);
        feedData();
    }

    void feedData() {
        // Text size for the views built in code: 18, or 25 when the isTablet resource is true.
        int text=18;
        if(getResources().getBoolean(R.bool.isTablet))
            text=25;
        HashMap<String, String> prod;
        prod = new HashMap<>();
        DataBaseHelper db = new DataBaseHelper(getActivity());
        SQLiteDatabase sb = db.getReadableDatabase();
        // close_visit_data is the column parsed as JSON below. IFNULL maps a null accompaniedby to
        // 0 so that the later check can skip the name lookup.
        String sqlQuery = "SELECT is_visit_deviated,visit_deviation_reason," +
                "call_objective_abbr,call_objective_remark,call_objective,close_visit_data," +
                "feddback_json,less_reason,is_lessreason_skipped,IFNULL(accompaniedby,0) as acomp " +
                "FROM Workoder_today wo WHERE wo.work_id = ?";
        Log.d("unameeee", sqlQuery);
        Cursor cursor = sb.rawQuery(sqlQuery, new String[]{String.valueOf(id)});
        String json = null;
        String acomp = "0";
        JSONObject jo = null;
        String callObjective1 = "";
        String call_objective_abbr = "0";
        // An empty result shows a toast and returns before any view is added. If several rows
        // match, views set inside the loop end with the last row's values, and jo, acomp and
        // call_objective_abbr keep that row's values for the steps after the loop.
        if (cursor.moveToFirst()) {
            do {
                json = cursor.getString(cursor.getColumnIndex("close_visit_data"));
                // A null or malformed JSON leaves jo null, and the product loop below throws inside
                // its own try, so no products are shown; the row's other views are still filled.
                try {
                    Log.d("feddbackjson", "" + json);
                    try {
                        jo = new JSONObject(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String lessreason = cursor.getString(cursor.getColumnIndex("less_reason"));
                    String isskip = cursor.getString(cursor.getColumnIndex("is_lessreason_skipped"));
                    acomp = cursor.getString(cursor.getColumnIndex("acomp"));
                    String remark = cursor.getString(cursor.getColumnIndex("call_objective_remark"));
                    callObjective1 = cursor.getString(cursor.getColumnIndex("call_objective"));
                    call_objective_abbr = cursor.getString(cursor.getColumnIndex("call_objective_abbr"));

                    // A missing or empty abbreviation becomes 0, so the later equalsIgnoreCase
                    // calls on it never run on null.
                    if (call_objective_abbr == null ||
                            call_objective_abbr.equalsIgnoreCase("") ||
                            call_objective_abbr.equalsIgnoreCase("0"))
                        call_objective_abbr = "0";
                    // A skip flag of 1 keeps the less-call section hidden even when a reason is
                    // stored. Otherwise the section appears only for a non-empty reason.
                    if (isskip != null && isskip.equalsIgnoreCase("1")) {

                    } else {
                        if (lessreason != null && !lessreason.equalsIgnoreCase("")) {
                            lesscallreason.setText(lessreason);
                            lesslay.setVisibility(View.VISIBLE);
                        }
                    }
                    if (remark != null && !remark.equalsIgnoreCase("")) {
                        callObjectiveRemark.setText(remark);
                    }else{
                        callObjectiveRemark.setText("NA");
                    }
                    // A TY objective, in any case, hides the remark text and its heading; after
                    // the loop it also suppresses the promoted products section.
                    if(call_objective_abbr.equalsIgnoreCase("TY")) {
                        callObjectiveRemark.setVisibility(View.GONE);
                        remHard.setVisibility(View.GONE);
                    }
                    if (callObjective1 == null || callObjective1.equalsIgnoreCase("")) {

                        callObjective.setText("NA");
                    } else {
                        callObjective.setText(callObjective1);
                    }

                    // The deviation block appears only when the flag is 1 and a non-empty reason
                    // exists; a flag of 1 with no reason leaves it hidden.
                    int isDeviated = cursor.getInt(cursor.getColumnIndex("is_visit_deviated"));

                    String devReason = cursor.getString(cursor.getColumnIndex("visit_deviation_reason"));
                    if (isDeviated == 1) {
                        if (devReason != null && !devReason.equalsIgnoreCase("")) {
                            devilay.setVisibility(View.VISIBLE);
                            deviationreason.setText("" + devReason);
                            Log.d("feddbackjson", "" + devReason);

                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        } else {
            Toast.makeText(getActivity(), "No data Available for that visit", Toast.LENGTH_SHORT).show();
            cursor.close();
            sb.close();
            return;
        }
        // The first readable handle is closed here, and a new one is taken from the same helper
        // for the name lookup; db.close then releases it.
        cursor.close();
        sb.close();
        sb = db.getReadableDatabase();
        String uname = "0";
        // The lookup runs only for an accompanied-by value other than 0. Otherwise uname keeps 0,
        // which is shown as NA below.
        if (acomp != null && !acomp.equalsIgnoreCase("0")) {
            uname = getMrNameById(acomp, sb);
        }
        db.close();

        // The accompanied-by label and name are appended before any product section, so they sit
        // above them in the container.
        TextView tvAcomp = new TextView(getActivity());
        tvAcomp.setText("Accopmpanied By");
        tvAcomp.setTextSize(text);
        tvAcomp.setTextColor(getResources().getColor(R.color.light_grey_text));
        lay.addView(tvAcomp);

        TextView tvMr;
        tvMr = new TextView(getActivity());
        if (!uname.equalsIgnoreCase("0")) {
            tvMr.setText(uname);
        } else {
            tvMr.setText("NA");
        }
        tvMr.setTextSize(text);
        lay.addView(tvMr);


        try {
            // Each value, arrays included, is stored in prod as its JSON text so that
            // addDataTolayout can parse it again. The Other Notes entry goes into prod as well,
            // but only the promoted and prescribed keys are rendered.
            Iterator keys = jo.keys();
            //Iterate through all keys
            while (keys.hasNext()) {
                String k = (String) keys.next();
                if (k.equalsIgnoreCase("Other Notes")) {
                    other_notes.setText("" + jo.get(k).toString());
                }
                if (!prod.containsKey(k)) {
                    prod.put(k, jo.get(k).toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The promoted section gets its own pass before the prescribed one, so it comes first
        // whatever the HashMap order.
        for (Map.Entry<String, String> entry : prod.entrySet()) {
            if (entry.getKey().equalsIgnoreCase("promoted") && !call_objective_abbr.equalsIgnoreCase("TY")) {
                addDataTolayout("Promoted Products", entry, false, call_objective_abbr);
            }
        }
        for (Map.Entry<String, String> entry : prod.entrySet()) {
            if (entry.getKey().equalsIgnoreCase("prescribed")) {
                addDataTolayout("Prescribing Products", entry, false, call_objective_abbr);
                // The same prescribed array feeds two sections: every drug with its frequency,
                // then only the drugs flagged as top five.
                addDataTolayout("Top 5 Products", entry, true, call_objective_abbr);
            }
        }


    }


    /**
     * Builds one titled section from a JSON array of drug objects and appends it to the container.
     * A null or empty value adds nothing, and an empty array returns early. A parse or field error
     * is caught, and the title is still added with whatever text was built before the error.
     */
    private void addDataTolayout(String title, Map.Entry<String, String> entry, boolean isTop, String call_objective_abbr) {
        int text=18;
        if(getResources().getBoolean(R.bool.isTablet))
            text=25;
        String jsonValue =null;
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(0, 0, 0, 10);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(params);
        jsonValue = entry.getValue();
        if (jsonValue != null && !jsonValue.equalsIgnoreCase("")) {

            StringBuilder sample = new StringBuilder();
            try {
                JSONArray jsa = new JSONArray(jsonValue);
                if (jsa.length() == 0)
                    return;

                for (int i = 0; i < jsa.length(); i++) {
                    JSONObject js = jsa.getJSONObject(i);
                    Log.d("prescribeNew", js.toString());
                    if (isTop) {

                        // Top-five mode lists only entries whose is_top_five is true, one per
                        // line. Each gets a -rank suffix unless rank is absent or 0; drug_name A
                        // with rank 3 gives A-3. An entry without is_top_five throws and ends the
                        // list there.
                        if (js.getBoolean("is_top_five")) {
                            String rank="";
                            if(js.has("rank")){
                                if(!js.getString("rank").equalsIgnoreCase("0")){
                                    rank="-"+js.getString("rank");
                                }
                            }
                            sample.append(js.getString("drug_name")+rank+"\n");
                        }
                    } else {
                        if (title.equalsIgnoreCase("Prescribing Products")) {
                            String freq="";
                            try {
                                // A missing prescribe_frequency drops only the suffix. Drug_name B
                                // with frequency 2 gives the line B - 2.
                                freq=" - "+js.getString("prescribe_frequency");
                            }catch (Exception r){
                                freq="";
                            }
                            if (sample.length()==0) {
                                sample.append(js.getString("drug_name")+freq + "\n");
                            } else {
                                sample.append(js.getString("drug_name") +freq+"\n");
                            }
                        }else {
                            // Any other title joins the names with commas and no line breaks, for
                            // example A,B.
                            if (sample.length()==0) {
                                sample.append(js.getString("drug_name"));
                            } else {
                                sample.append(",");
                                sample.append(js.getString("drug_name"));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            TextView tvTitle = new TextView(getActivity());
            tvTitle.setText(title);
            tvTitle.setTextColor(getResources().getColor(R.color.light_grey_text));
            tvTitle.setPadding(0, 2, 2, 2);
            tvTitle.setTextSize(text);
            linearLayout.addView(tvTitle);
            TextView tv = new TextView(getActivity());
            tv.setText(sample.toString());
            tv.setPadding(0, 2, 2, 2);
            tv.setTextSize(text);
            linearLayout.addView(tv);

            lay.addView(linearLayout);

        }
    }

    /**
     * Builds one ? placeholder per trimmed id so each id is bound as a parameter; the text 12, 15
     * gives ids 12 and 15 and the clause IN(?,?). group_concat returns a single row with the names
     * joined by commas, or null when none match. A null or empty result becomes 0.
     */
    private String getMrNameById(String acoomanied, SQLiteDatabase sb) {
        String uname = "0";
        String[] ids = acoomanied.split(",");
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ids[i].trim();
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
        }
        String sqlQuery = "SELECT group_concat(username) as uname FROM all_mrs where emp_id IN(" + placeholders + ")";
        Cursor c = sb.rawQuery(sqlQuery, ids);

        if (c.moveToFirst()) {
            do {
                uname = c.getString(c.getColumnIndex("uname"));
            } while (c.moveToNext());
        }
        c.close();
        if (uname != null && !uname.equalsIgnoreCase("")) {

        } else {
            uname = "0";
        }

        return uname;

    }


}
