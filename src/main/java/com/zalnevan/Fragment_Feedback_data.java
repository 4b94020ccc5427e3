/*
 * Shows the product feedback and less-call details of one visit, read from the local database by
 * the work id in the hosting activity's intent. initView binds the shared feedback layout, hides
 * its call objective views and calls feedData. feedData queries the visit row, takes the first
 * object of its stored JSON array and groups product names by their answer. It adds one section
 * per known answer, then the accompanied-by rows. getMrNameById turns the comma list of
 * accompanying employee ids into one joined name string, or 0.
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

public class Fragment_Feedback_data extends Fragment {

    String id;
    int color;
    TextView other_notes,callObjectiveRemark,callObjective;
    LinearLayout lay,lesslay;
    TextView lesscallreason,deviationreason;
    LinearLayout devilay;
    public Fragment_Feedback_data(){
    }

    public Fragment_Feedback_data(int color) {
        this.color = color;
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedback_data, container, false);
        Bundle extras= getActivity().getIntent().getExtras();
        if (extras!=null){
            id=extras.getString("id");
        }
        initView(view);
        return view;
    }

    private void initView(View view){
        other_notes= view.findViewById(R.id.other_notes);
        lay= view.findViewById(R.id.lin);
        lesslay = view.findViewById(R.id.lesslay);
        lesscallreason = view.findViewById(R.id.lesscallreason);
        deviationreason = view.findViewById(R.id.deviationreason);
        devilay = view.findViewById(R.id.devilay);
        callObjective = view.findViewById(R.id.callObjective);
        callObjectiveRemark = view.findViewById(R.id.callObjectiveRemark);
        TextView remHard = view.findViewById(R.id.remHard);
        TextView remHardobj = view.findViewById(R.id.remHardobj);
        // The call objective views belong to the shared layout, but this query never fetches them,
        // so they are hidden before feedData runs.
        callObjective.setVisibility(View.GONE);
        remHard.setVisibility(View.GONE);
        remHardobj.setVisibility(View.GONE);
        callObjectiveRemark.setVisibility(View.GONE);
        feedData();
    }
    void feedData(){
        int text=18;
        if(getResources().getBoolean(R.bool.isTablet))
            text=25;
        HashMap<String, String> prod;
        prod = new HashMap<>();
        DataBaseHelper db=new DataBaseHelper(getActivity());
        SQLiteDatabase sb=db.getReadableDatabase();
        String sqlQuery = "SELECT is_visit_deviated,visit_deviation_reason,feddback_json,less_reason,is_lessreason_skipped," +
                "IFNULL(accompaniedby,0) as acomp FROM Workoder_today wo WHERE wo.work_id = ?";
        Log.d("unameeee",sqlQuery);
        // Without extras id is null, and String.valueOf binds it as the text null.
        Cursor cursor = sb.rawQuery(sqlQuery, new String[]{String.valueOf(id)});
        String json = null;
        String acomp="0";
        JSONObject jo =null;
        // A query with no rows shows a toast and adds no sections. With several rows, jo and acomp
        // keep the last row's values.
        if (cursor.moveToFirst()){                  // and this will executes if the cursor is not empty.
            do{
              json = cursor.getString(cursor.getColumnIndex("feddback_json"));
                try {
                    Log.d("feddbackjson",""+json);
                    // Only the first element of the array is used. The text is trimmed first so
                    // surrounding whitespace does not fail the parse. An empty, missing or
                    // malformed JSON leaves jo null, and the less-call reason is still shown.
                    try {
                        JSONArray ja=new JSONArray(json.trim());
                        jo=ja.getJSONObject(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String lessreason=cursor.getString(cursor.getColumnIndex("less_reason"));
                    String isskip=cursor.getString(cursor.getColumnIndex("is_lessreason_skipped"));
                    acomp=cursor.getString(cursor.getColumnIndex("acomp"));
                    // A skip flag of 1 keeps the less-call section hidden even when a reason is
                    // stored.
                    if(isskip!=null && isskip.equalsIgnoreCase("1")){

                    }else {
                        if(lessreason!=null && !lessreason.equalsIgnoreCase("")) {
                            lesscallreason.setText(lessreason);
                            lesslay.setVisibility(View.VISIBLE);
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }while(cursor.moveToNext());
        } else {
            Toast.makeText(getActivity(), "No data Available for that visit", Toast.LENGTH_SHORT).show();
            cursor.close();
            sb.close();
            return;
        }
        cursor.close();
        sb.close();

        sb=db.getReadableDatabase();
        String uname ="0";
        // The IFNULL in the query turns a null accompaniedby into 0, and the name lookup is
        // skipped then.
        if (acomp!=null && !acomp.equalsIgnoreCase("0")){
            uname=getMrNameById(acomp, sb);
        }
        db.close();
        try {
            Iterator<?> keys = jo.keys();
            //Iterate through all keys
            while( keys.hasNext() ){
                String k = (String)keys.next();
                if(k.equalsIgnoreCase("Other Notes"))
                {
                    other_notes.setText(""+ jo.get(k).toString());
                }
                Log.d(jo.get(k).toString(),k);
                // The map is inverted: each answer text becomes a key that collects, comma-joined,
                // the product keys that gave it. For example {DrugA: yes, DrugB: yes, DrugC:
                // maybe} gives yes mapped to DrugA,DrugB and maybe mapped to DrugC. A null jo
                // throws at keys() and is caught, so no sections appear.
                if (prod.containsKey(jo.get(k).toString())) {
                    prod.put(jo.get(k).toString(), prod.get(jo.get(k).toString()) + "," + k);
                } else {
                    prod.put(jo.get(k).toString(), k);

                }
            }
        }catch (Exception r){
            r.printStackTrace();
        }
        for (Map.Entry<String, String> entry : prod.entrySet())
        {
            Log.d(entry.getKey(), entry.getValue());
            // Only three answers produce sections: yes matched exactly, and maybe and promote in
            // any case. Any other answer, including an Other Notes text, is grouped but not shown.
            // Section order follows HashMap iteration, which is not fixed.
            if(entry.getKey().equals("yes") || entry.getKey().equalsIgnoreCase("maybe") || entry.getKey().equalsIgnoreCase("promote")){
                String name;
                if (entry.getKey().equals("yes")) {
                    name = "Ready To Prescribe";
                } else if (entry.getKey().equalsIgnoreCase("maybe")) {
                    name = "Sample Given";
                } else if (entry.getKey().equalsIgnoreCase("promote")) {
                    name = "Promoted";
                } else {
                    name="";
                }
                LinearLayout linearLayout=new LinearLayout(getActivity());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(0,5,0,5);
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(params);
                // The commas joined above become line breaks, one product per line. A product key
                // that itself contains a comma is split across lines as well.
                String drug=entry.getValue().replace(",","\n");
                TextView tvTitle=new TextView(getActivity());
                tvTitle.setText(name);
                tvTitle.setTextColor(getResources().getColor(R.color.light_grey_text));
                tvTitle.setPadding(0,2,2,2);
                tvTitle.setTextSize(text);
                linearLayout.addView(tvTitle);
                TextView tv=new TextView(getActivity());
                tv.setText(drug);
                tv.setPadding(0,2,2,2);
                tv.setTextSize(text);
                linearLayout.addView(tv);
                lay.addView(linearLayout);
            }
        }
        // In this fragment the accompanied-by rows come after the product sections, and a 0 name
        // is shown as NA.
        TextView tvAcomp=new TextView(getActivity());
        tvAcomp.setText("Accopmpanied By");
        tvAcomp.setTextSize(text);
        tvAcomp.setTextColor(getResources().getColor(R.color.light_grey_text));
        lay.addView(tvAcomp);
        TextView tvMr;
        tvMr= new TextView(getActivity());
        if(!uname.equalsIgnoreCase("0")) {
            tvMr.setText(uname);
        }else {
            tvMr.setText("NA");
        }
        tvMr.setTextSize(text);
        lay.addView(tvMr);
    }



    /**
     * The same lookup as in the visit details fragment: one bound placeholder per trimmed id, and
     * group_concat returns one comma-joined string. A null or empty result becomes 0.
     */
    private String getMrNameById(String acoomanied, SQLiteDatabase sb) {
        String uname="0";
        String[] ids = acoomanied.split(",");
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ids[i].trim();
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
        }
        String sqlQuery = "SELECT group_concat(username) as uname FROM all_mrs where emp_id IN("+ placeholders+")";
        Cursor c = sb.rawQuery(sqlQuery,ids);

        if (c.moveToFirst()) {
            do {
                uname= c.getString(c.getColumnIndex("uname"));
            } while (c.moveToNext());
        }
        c.close();
        if(uname!=null && !uname.equalsIgnoreCase("")){

        }else {
            uname="0";
        }

        return uname;

    }


}
