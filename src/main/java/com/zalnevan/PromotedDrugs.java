/*
 * Shows the drugs promoted to one client during a visit, collects a yes, maybe or no answer for
 * each, and then closes the visit. onCreateView reads the visit ids from the activity's intent
 * extras and user settings from the MyPrefs file. It then loads the comma-separated drug_promoted
 * column for the client, gives every drug the answer "maybe" in j_promote, and stores that object
 * under json_of_promoted. Tapping a row opens a radio dialog that changes j_promote and rewrites
 * that pref. The submit button leads through a notes dialog to CommonFor, which merges three
 * feedback prefs into the visit row, queues change_log rows for sync and clears those prefs.
 * Close_visit_online then uses the LeaveCancel pref to decide whether today's leave must be
 * cancelled: online through AsyncCalls, with the reply coming back in OnTaskComplete, or offline
 * by queuing a change_log row; most paths then restart MainActivityDrawer.
 */
package com.zalnevan;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adapter.ApiCallInterface;
import com.adapter.AsyncCalls;
import com.galdavik.ConnectionDetector;
import com.galdavik.DataBaseHelper;
import com.galdavik.GpsTrackerCriteria;
import com.galdavik.LoginActivity;
import com.galdavik.MainActivityDrawer;
import com.galdavik.R;
import com.galdavik.Utils;
import com.utils.ResponseCodes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiCallInterface so AsyncCalls can hand server replies to OnTaskComplete. State is
 * kept in fields because the dialogs and the adapter's inner classes read and write it after
 * onCreateView returns.
 */
public class PromotedDrugs extends Fragment implements ApiCallInterface {
    private RecyclerView mRecyclerView_promote;
    private MyRecyclerAdapter_open adapter_promote;
    DataBaseHelper baseHelper_comm;
    /**
     * Drug names split from the client's drug_promoted column. The adapter holds this same list
     * instance, and the list also decides whether the submit dialog is shown and which drugs get
     * the default answer.
     */
    ArrayList<String> drugsListToShow_promote;
    ImageView cloud_promote;
    Button Submitbtn;
    /**
     * Filled from the intent extras WoID, order and Client_id; they stay null when the activity
     * has no extras. order_no_promote keys the Workoder_today update and the conversation
     * visit_id, while Wo_id_promote becomes the Work_id of the close change_log row.
     */
    String Wo_id_promote, order_no_promote, client_id_promote, other_notes_promote = "";
    /**
     * Maps each promoted drug name to "yes", "maybe" or "no". It is written to the
     * json_of_promoted pref after each change so that CommonFor can read it back with the other
     * feedback.
     */
    JSONObject j_promote=new JSONObject();
    /**
     * Provider name of the common location fix, sent as closed_source; it keeps "NA" until
     * CommonFor gets a non-null location.
     */
    String take_comman_lat_long_from = "NA";
    /**
     * Copied from MyPrefs only when a dbname key exists, otherwise left null; dbname, empidd and
     * Emp_id are sent with the leave cancellation requests.
     */
    String supervised_emp, division_id, Customer_id, Emp_id, empidd, client_id;
    String dbname;
    int max_visits_default;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Extras come from the host activity's intent, not from fragment arguments.
        Bundle bundle = getActivity().getIntent().getExtras();
        baseHelper_comm = new DataBaseHelper(getActivity());
        if (bundle != null) {
            Wo_id_promote = bundle.getString("WoID");
            order_no_promote = bundle.getString("order");
            client_id_promote = bundle.getString("Client_id");
        }

        SharedPreferences prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // The dbname key acts as a gate: without it, none of the user fields below are loaded.
        if (prefs.contains("dbname")) {
            supervised_emp = prefs.getString("supervised_emp", "");
            division_id =  prefs.getString("division_id", "");
            Customer_id =  prefs.getString("customerId", "");
            Emp_id =  prefs.getString("userId","");
            // Unlike the other keys, a missing empID leaves empidd null rather than empty.
            empidd = prefs.getString("empID", null);
            dbname = prefs.getString("dbname", "");
            max_visits_default = prefs.getInt("max_visits_default", 5);

        }

        View view = inflater.inflate(R.layout.recycle_for_feedback, container, false);
        mRecyclerView_promote = view.findViewById(R.id.cardList);
        cloud_promote = view.findViewById(R.id.cloud);
        mRecyclerView_promote.setLayoutManager(new LinearLayoutManager(getActivity()));

        Submitbtn = view.findViewById(R.id.submit);
        Submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_othernotes_feedback);
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The dialog is built on every click but shown only when at least one drug is
                // listed; with no drugs the submit button is hidden below anyway.
                if (drugsListToShow_promote.size() > 0) {
                    dialog.show();
                }
                Button ok = dialog.findViewById(R.id.ok);
                Button cancel = dialog.findViewById(R.id.cancel);
                final EditText other_edt = dialog.findViewById(R.id.othernotes);
                // Attaches the filter defined in the field fil, which drops typed characters from
                // a small symbol set.
                other_edt.setFilters(new InputFilter[]{fil});
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Notes are trimmed first. Nonempty text then has each run of characters
                        // other than letters, digits and spaces turned into one space before title
                        // casing, so "late-visit!!" becomes "late visit " before
                        // Utils.toTitleCase.
                        other_notes_promote = other_edt.getText().toString().trim();

                        if(other_notes_promote!=null) {
                            if (!other_notes_promote.equalsIgnoreCase("")) {
                                String s = other_notes_promote.replaceAll("[^a-zA-Z0-9 ]+", " ");

                                CommonFor(Utils.toTitleCase(s));
                            } else {
                                // Empty notes are passed unchanged, and CommonFor then skips the
                                // conversation insert.
                                CommonFor(other_notes_promote);
                            }
                        }
                        else {
                            CommonFor(other_notes_promote);
                        }
                        // The dialog closes after CommonFor returns, including when CommonFor
                        // stopped early at the offline leave check without storing anything.
                        dialog.cancel();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

            }
        });
        // Created before any click can fire, so the submit listener and the adapter both see this
        // list.
        drugsListToShow_promote = new ArrayList<>();
        SQLiteDatabase db=baseHelper_comm.getReadableDatabase();
        // Reads the promoted drugs for this visit's client. String.valueOf turns a null client id
        // into the text "null", which then matches no row.
        Cursor cursor=db.rawQuery("SELECT drug_promoted FROM Client WHERE client_id = ?",
                new String[]{String.valueOf(client_id_promote)});

        if (cursor.moveToFirst()) {
            // Only the first row is used. Names are split on commas with spaces kept, so "A, B"
            // gives the rows "A" and " B". An empty string adds nothing, even though split returns
            // one empty element for it.
            String drugs = cursor.getString(cursor.getColumnIndex("drug_promoted"));
            if (drugs != null){
                String[] listToShow = drugs.split(",");
                if (!drugs.equals("")){
                    for (int i = 0; i < listToShow.length; i++) {
                        drugsListToShow_promote.add(listToShow[i]);
                    }
                }
            }
        }
        cursor.close();
        db.close();
        // Each listed drug not already in j_promote starts as "maybe", so the stored feedback
        // holds an answer for every drug even if the user rates none.
        if (drugsListToShow_promote.size() > 0) {

            if(drugsListToShow_promote.size()>0){
                for(int i=0;i<drugsListToShow_promote.size();i++){
                    if(!j_promote.has(drugsListToShow_promote.get(i))) {
                        try {
                            j_promote.put(drugsListToShow_promote.get(i), "maybe");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A single editor removes and then puts the key; commit writes synchronously, so
                // the value is stored before the user can submit.
                SharedPreferences.Editor editor=getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();
                editor.remove("json_of_promoted");
                editor.putString("json_of_promoted", j_promote.toString());
                editor.commit();
            }
            // The adapter receives the same list object, not a copy.
            adapter_promote = new MyRecyclerAdapter_open(getActivity(), drugsListToShow_promote);
            mRecyclerView_promote.setAdapter(adapter_promote);

            // With drugs, the list and submit button are shown and the cloud image is hidden; with
            // none, it is the other way round.
            cloud_promote.setVisibility(View.GONE);
            Submitbtn.setVisibility(View.VISIBLE);
        } else {
            cloud_promote.setVisibility(View.VISIBLE);
            Submitbtn.setVisibility(View.GONE);
        }
        return view;
    }


    /**
     * Android passes each edit's inserted text as source. The edit is dropped (returns "") when
     * that whole text appears inside blockCharacterSet and is kept (null) otherwise. Typing "#"
     * alone is dropped, but pasting "a#" is kept, since "a#" is not a substring of the set.
     */
    InputFilter fil = new InputFilter() {
        final String blockCharacterSet = "~#^|$%&*!'";

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source != null && blockCharacterSet.contains(("" + source))) {
                return "";

            }
            return null;

        }
    };

    /**
     * Shows one row per drug name. The toggle in each row is hidden, and answers are collected
     * through a dialog opened by tapping the row.
     */
    public class MyRecyclerAdapter_open extends RecyclerView.Adapter<MyRecyclerAdapter_open.CustomViewHolder> {
        ArrayList<String> arrayList;

        /**
         * Keeps the caller's list by reference; the context argument is not stored.
         */
        public MyRecyclerAdapter_open(Context context, ArrayList<String> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return (null != arrayList ? arrayList.size() : 0);
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
            customViewHolder.DrugName.setText(arrayList.get(i));
            customViewHolder.button.setVisibility(View.INVISIBLE);
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            // The row is inflated without a parent, so layout params are set by hand to fill the
            // width and wrap the height.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_xml_feedback, null);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
            return new CustomViewHolder(view);

        }

        public class CustomViewHolder extends RecyclerView.ViewHolder {
            protected TextView DrugName;
            ToggleButton button;

            public CustomViewHolder(View view) {
                super(view);
                view.setClickable(true);
                this.DrugName = view.findViewById(R.id.drugname);
                this.button = view.findViewById(R.id.toggleButton1);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's current adapter position picks the drug this dialog is about;
                        // drugSelected is captured final so the ok listener can use it later.
                        int position = getAdapterPosition();
                        final String drugSelected = arrayList.get(position);

                        final Dialog dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.feedback_popup);
                        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        dialog.show();

                        final RadioGroup radioGroup = dialog.findViewById(R.id.feedRadio);
                        final RadioButton yes = radioGroup.findViewById(R.id.one);
                        final RadioButton maybe = radioGroup.findViewById(R.id.two);
                        final RadioButton no = radioGroup.findViewById(R.id.three);
                        Button ok = dialog.findViewById(R.id.ok);
                        Button cancel = dialog.findViewById(R.id.cancel);

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The group allows only one checked radio. If none is checked, a
                                // toast asks for a choice and the drug keeps its earlier answer.
                                if (yes.isChecked()) {
                                    try {
                                        j_promote.put(drugSelected, "yes");
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }else if(maybe.isChecked()){
                                    try {
                                        j_promote.put(drugSelected, "maybe");
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }else if(no.isChecked()){
                                    try {
                                        j_promote.put(drugSelected, "no");
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }else {
                                    Toast.makeText(getActivity(), " Please select some value otherwise press cancel ", Toast.LENGTH_LONG).show();
                                }

                                // onCreateView already put every listed drug into j_promote, so
                                // its length is above zero here. The pref is rewritten and the
                                // dialog closes even when nothing was picked.
                                if(j_promote.length()>0){
                                    if(drugsListToShow_promote.size()>0){
                                        // Refills any drug that has no answer with "maybe",
                                        // matching the default set in onCreateView.
                                        for(int i=0;i<drugsListToShow_promote.size();i++){
                                            if(!j_promote.has(drugsListToShow_promote.get(i))){
                                                try {
                                                    j_promote.put(drugsListToShow_promote.get(i), "maybe");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }

                                    SharedPreferences.Editor editor=getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();
                                    editor.remove("json_of_promoted");
                                    editor.putString("json_of_promoted", j_promote.toString());
                                    editor.commit();
                                    Log.d("jsonForPromote", j_promote.toString());
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                });
            }

        }
    }



    /**
     * Closes the visit with the notes s. It checks today's leave state, stores the notes as a
     * conversation row, merges all drug feedback into the visit row, queues change_log rows for
     * sync, clears the feedback prefs and then runs the leave step. Order matters: the prefs are
     * removed only after the database writes, and Close_visit_online runs last because it may
     * finish the activity.
     */
    void CommonFor(String s) {
        // Runs before the leave prefs are read below.
        com.utils.Utils.checkforLeave(getActivity());
        boolean connected = false;
        SharedPreferences pref = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // LeaveCancel holds the leave date as yyyy-MM-dd, or "0" when no leave is pending. A
        // LeaveType of "MDL" selects a different message here and a different API later.
        String LeaveCancel = pref.getString("LeaveCancel", "0");
        String LeaveId = pref.getString("LeaveId", "0");
        String MdlLeaveTypeId = pref.getString("LeaveType", "0");
        // Recorded for update_leave_status, which picks the login_today_status row by this id.
        leave_id_from_server = LeaveId;
        Log.d("MDL", "true"+MdlLeaveTypeId);
        // When a leave is pending for today and there is no network, the visit is not closed: an
        // alert is shown and the method returns before anything is stored. A leave on another day,
        // or a date that fails to parse and falls into the empty catch, lets the close go on.
        if(!LeaveCancel.equalsIgnoreCase("0")) {

            try {
                // Formatting today's date and parsing it back drops the time of day, so the equals
                // check compares whole days only.
                String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
                final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date todayAtParsed = format.parse(today);
                Date selectedDateAtParsed = format.parse(LeaveCancel);
                if(selectedDateAtParsed.equals(todayAtParsed)) {
                    connected = ConnectionDetector.checkNetworkStatus(getActivity());
                    if(!connected){
                        if(MdlLeaveTypeId.equalsIgnoreCase("MDL")){
                            Log.d("MDL", "true");
                            DataBaseHelper.open_alert_dialog(getActivity(), "", getResources().getString(R.string.mdlalertvisitclose));
                        }else {
                            DataBaseHelper.open_alert_dialog(getActivity(), "Not connected to internet", "Please connect to internet to close visit because you have a leave application for the day and your leave will be cancelled after you closes visit.");
                        }
                        return;
                    }

                }
            }catch (Exception e){

            }
        }

        // Notes become a conversation row only when they are nonempty; email_id and rem_date are
        // fixed to "0" and the color is fixed.
        if (!s.equalsIgnoreCase("")) {
            String dateForRow = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
            SQLiteDatabase db = baseHelper_comm.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("client_id", client_id_promote);
            values.put("text", s);
            values.put("date", dateForRow);
            values.put("visit_id", order_no_promote);
            values.put("email_id", "0");
            values.put("color", "#00A3D9");
            values.put("rem_date", "0");
            db.insert("conversation", null, values);

            String date = "", order_val = "";
            // The newest conversation id is taken as the row just inserted and logged in
            // change_log with Action "conversation" and Is_Sync "0" for later sync. LIMIT 1 means
            // the loop runs at most once.
            Cursor cur = db.rawQuery("SELECT * FROM conversation ORDER BY id DESC LIMIT 1 ", null);
            if (cur.moveToFirst()) {
                do {
                    order_val = cur.getString(cur.getColumnIndex("id"));
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
                    values.clear();
                    values.put("Work_id", order_val);
                    values.put("Action", "conversation");
                    values.put("Is_Sync", "0");
                    values.put("dateCreated", date);
                    db.insert("change_log", null, values);
                }
                while (cur.moveToNext());
            }
            cur.close();
            db.close();
        }
        // Feedback from three screens is kept in prefs as JSON objects keyed by drug name. They
        // are merged in the order all-drug, promoted, prescribed, so for a repeated key the later
        // object wins: "X":"no" in promoted and "X":"yes" in prescribed give X "yes".
        JSONObject allDrug = new JSONObject();
        SharedPreferences prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // A missing pref falls back to "{}", which parses to an empty object that the merge skips.
        String data = prefs.getString("json_of_allDrug", "{}");
        String data1 = prefs.getString("json_of_promoted", "{}");
        String data2 = prefs.getString("json_of_prescribed", "{}");
        Log.d("allDrug print", data);
        Log.d("promotedDrug print", data1);
        Log.d("prescribedDrug print", data2);
        try {

            JSONObject JsonObject1 = new JSONObject(data);
            JSONObject JsonObject2 = new JSONObject(data1);
            JSONObject JsonObject3 = new JSONObject(data2);

            JSONObject[] arrays = new JSONObject[]{
                    JsonObject1, JsonObject2, JsonObject3};
            for (int a = 0; a < arrays.length; a++) {
                if (arrays[a].length() != 0) {
                    Iterator iterator = arrays[a].keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        Object value = arrays[a].get(key);
                        allDrug.put(key, value);
                    }
                }
            }

            // These fixed keys are put after the merge, so they replace any drug entry with the
            // same name.
            allDrug.put("Was the doctor ready for trial?", "Yes");
            allDrug.put("Other Notes", s);

            // The merged object is wrapped in a one-element JSON array, and its text goes into the
            // feddback_json column.
            JSONArray sendFinalJson = new JSONArray();
            sendFinalJson.put(allDrug);
            String checkoutTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());

            // Cell fields start at zero. Any failure, such as a non-GSM cell location, a null
            // location or an operator string shorter than three characters, is swallowed and keeps
            // whatever was set before it. An operator of "12345" splits into mcc "123" and mnc
            // "45".
            String mcc = "0", mnc = "0";
            int cellId = 0, lacId = 0;
            try {
                TelephonyManager tel = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                GsmCellLocation cellLocation = (GsmCellLocation) tel.getCellLocation();
                String networkOperator = tel.getNetworkOperator();

                mcc = networkOperator.substring(0, 3);
                mnc = networkOperator.substring(3);

                cellId = cellLocation.getCid();
                lacId = cellLocation.getLac();

            } catch (Exception ex) {
            }
            if (mcc == null && mnc == null) {
                mcc = "0";
                mnc = "0";
                cellId = 0;
                lacId = 0;
            }
            /*----Lat Long----*/
            GpsTrackerCriteria gps = new GpsTrackerCriteria(getActivity());
            Location location = null;
            String comman_lat_long, comman_source_time;
            // When the common fix is null, the position is "0.0,0.0" with an empty time, and
            // closed_source keeps its earlier value.
            location =gps.getLocation();

            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // Latitude and longitude are joined with a comma, and the source time is taken
                // from the fix's own timestamp, not from the current clock.
                comman_lat_long = latitude + "," + longitude;
                take_comman_lat_long_from = location.getProvider();
                Date date = new java.util.Date(location.getTime());
                comman_source_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);
            } else {
                comman_lat_long = "0.0,0.0";
                comman_source_time = "";
            }

            String gps_lat_long, gps_source_time, network_lat_long, network_source_time;
            // Fixes from each provider are stored in their own columns, with the same "0.0,0.0"
            // and empty-time fallback.
            Location location_gps = gps.getLocation_gps(getActivity());
            Location location_network = gps.getLocation_network(getActivity());

            /*---GPS & Network---*/
            if (location_gps != null) {
                double latitude1 = location_gps.getLatitude();
                double longitude2 = location_gps.getLongitude();
                gps_lat_long = latitude1 + "," + longitude2;
                Date date1 = new java.util.Date(location_gps.getTime());
                gps_source_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date1);
            } else {
                gps_lat_long = "0.0,0.0";
                gps_source_time = "";
            }

            if (location_network != null) {
                double latitude2 = location_network.getLatitude();
                double longitude3 = location_network.getLongitude();
                network_lat_long = latitude2 + "," + longitude3;
                Date date2 = new java.util.Date(location_network.getTime());
                network_source_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date2);
            } else {
                network_lat_long = "0.0,0.0";
                network_source_time = "";
            }

            // Status "50" and is_sync "0" are written together with the feedback, location and
            // cell data. The update matches by order_no, so every Workoder_today row with that
            // order number is changed.
            ContentValues values = new ContentValues();
            values.put("feddback_json", sendFinalJson.toString());
            values.put("status", "50");
            values.put("is_sync", "0");
            values.put("checkout_time", checkoutTime);
            values.put("checkout_latitude_longitude", comman_lat_long);
            values.put("closed_network", network_lat_long);
            values.put("closed_gps", gps_lat_long);
            values.put("closed_source", take_comman_lat_long_from);
            values.put("closed_mnc", mnc);
            values.put("closed_mcc", mcc);
            values.put("closed_lac", lacId);
            values.put("closed_cellid", cellId);
            values.put("closed_source_time", comman_source_time);
            values.put("closed_gps_time", gps_source_time);
            values.put("closed_network_time", network_source_time);
            SQLiteDatabase db2 = baseHelper_comm.getWritableDatabase();
            db2.update("Workoder_today", values, "order_no = ?", new String[]{String.valueOf(order_no_promote)});
            db2.close();


            // Queues the close for sync; the Work_id here is the work order id, not the order
            // number used in the update above.
            String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
            values.clear();
            values.put("Action", "close");
            values.put("Is_Sync", "0");
            values.put("dateCreated", currentDate);
            values.put("Work_id", Wo_id_promote);
            SQLiteDatabase  db3 = baseHelper_comm.getWritableDatabase();
            db3.insert("change_log", null, values);
            db3.close();

            // The feedback prefs are cleared only when every step above succeeded. If anything
            // throws, the catch skips this and Close_visit_online, leaving the prefs and any rows
            // already written in place.
            SharedPreferences.Editor editor=prefs.edit();
            editor.remove("json_of_allDrug");
            editor.remove("json_of_promoted");
            editor.remove("json_of_prescribed");
            editor.commit();

            Close_visit_online();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Passes the network state to isLeaveToBeCancelled. The toast is shown only offline, after
     * that method may already have started MainActivityDrawer and finished the activity.
     */
    public void Close_visit_online() {
        if (ConnectionDetector.checkNetworkStatus(getActivity())) {
            isLeaveToBeCancelled(true);
        } else {
            isLeaveToBeCancelled(false);
            Toast.makeText(getActivity(), "Visit closed", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends a leave status change for leaveId; the reply arrives in OnTaskComplete with
     * FETCH_LEAVE_CHANGE_STATUS. The task is kept in asyncCalls so that onDestroy can cancel it.
     */
    private void callApi(String status, String leaveId) {
        if( ConnectionDetector.checkNetworkStatus(getActivity()))
        {
            String url = LoginActivity.BaseUrl +"leave/changeLeaveStatus/format/json";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("dbname", dbname));
            nameValuePairs.add(new BasicNameValuePair("key", "YOUR_API_KEY"));
            nameValuePairs.add(new BasicNameValuePair("empId", empidd));
            nameValuePairs.add(new BasicNameValuePair("leaveId", leaveId));
            nameValuePairs.add(new BasicNameValuePair("status", status));
            nameValuePairs.add(new BasicNameValuePair("useridsession", Emp_id));
            asyncCalls = new AsyncCalls(nameValuePairs, url, getActivity(), this, ResponseCodes.FETCH_LEAVE_CHANGE_STATUS);

            // From Honeycomb on, execute runs AsyncTasks one after another, so the thread pool
            // executor is chosen to let this call run alongside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asyncCalls.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                asyncCalls.execute();

        }
        else{
            // Offline, only an alert is shown and nothing is queued.
            DataBaseHelper.open_alert_dialog(getActivity(), "", "Please connect your internet to continue as you have a leave application for the day and it should be cancelled before you start work for the day.");

        }

    }
    /**
     * Set from the LeaveId pref by CommonFor and isLeaveToBeCancelled; update_leave_status uses it
     * to select the login_today_status row.
     */
    String leave_id_from_server;
    /**
     * b tells whether the device is online. If no leave is pending ("0") or the leave is for
     * another day, the main screen opens. For a leave today of type MDL, offline shows an alert
     * and stays, while online calls callApi_MDL. For other types, online calls callApi; offline
     * queues a CANCEL_LEAVE change_log row, clears the leave prefs and opens the main screen. A
     * LeaveCancel that fails to parse is swallowed, and no screen change happens.
     */
    private void isLeaveToBeCancelled(boolean b) {
        SharedPreferences pref = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String LeaveCancel = pref.getString("LeaveCancel", "0");
        String LeaveId = pref.getString("LeaveId", "0");

        String MdlLeaveTypeId = pref.getString("LeaveType", "0");
        leave_id_from_server = LeaveId;

        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        if(LeaveCancel.equalsIgnoreCase("0")){
            Intent intent = new Intent(getActivity(), MainActivityDrawer.class);
            // NEW_TASK together with CLEAR_TASK removes the current task's activities, so back
            // navigation cannot return to the closed visit.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
            return;
        }
        try {
            Date todayAtParsed = format.parse(today);
            Date selectedDateAtParsed = format.parse(LeaveCancel);
            if(selectedDateAtParsed.equals(todayAtParsed)){
                if(MdlLeaveTypeId.equalsIgnoreCase("MDL")) {
                    if (!b) {
                            DataBaseHelper.open_alert_dialog(getActivity(), "", getResources().getString(R.string.mdlalertvisitclose));
                            return;
                    }else {
                        callApi_MDL("Cancelled", LeaveId);
                    }
                }else{
                    if (b) {
                        callApi("Cancelled", LeaveId);
                    } else {
                        // Offline cancellation is only queued: the change_log row carries the
                        // leave id as Work_id and Is_Sync "0".
                        final SQLiteDatabase db = new DataBaseHelper(getActivity()).getWritableDatabase();
                        final String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
                        final ContentValues values = new ContentValues();
                        values.put("Action", "CANCEL_LEAVE");
                        values.put("Is_Sync", "0");
                        values.put("dateCreated", currentDate);
                        values.put("Work_id", LeaveId);
                        db.insert("change_log", null, values);
                        db.close();
                        // Each key is removed in its own committed edit, so all three leave prefs
                        // are gone before navigating.
                        pref.edit().remove("LeaveCancel").commit();
                        pref.edit().remove("LeaveId").commit();
                        pref.edit().remove("LeaveType").commit();
                        Intent intent = new Intent(getActivity(), MainActivityDrawer.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
            }else {
                Intent intent = new Intent(getActivity(), MainActivityDrawer.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
                return;
            }
        }catch (Exception e){

        }
    }


    /**
     * Sends an MDL leave cancellation for leaveId with today's date; the reply arrives in
     * OnTaskComplete with CANCEL_MDL. It uses different parameter names from callApi, such as
     * leaveid, and sends no empId.
     */
    private void callApi_MDL(String status, String leaveId) {
        if( ConnectionDetector.checkNetworkStatus(getActivity()))
        {
            String url = LoginActivity.BaseUrl +"setting/leavecancellogic/format/json";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("dbname", dbname));
            nameValuePairs.add(new BasicNameValuePair("key", "YOUR_API_KEY"));
            nameValuePairs.add(new BasicNameValuePair("leaveid", leaveId));
            nameValuePairs.add(new BasicNameValuePair("useridsession", Emp_id));
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
            nameValuePairs.add(new BasicNameValuePair("date", today));
            asyncCalls = new AsyncCalls(nameValuePairs, url, getActivity(), this, ResponseCodes.CANCEL_MDL);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asyncCalls.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                asyncCalls.execute();

        }
        else{
            DataBaseHelper.open_alert_dialog(getActivity(), "", "Please connect your internet to continue as you have a leave application for the day and it should be cancelled before you start work for the day.");
        }

    }

    @Override
    public void OnTaskComplete(String data, int task) {
        // The branches are chosen by the ResponseCodes values passed to AsyncCalls in callApi and
        // callApi_MDL; any other code is ignored.
        if(task==ResponseCodes.FETCH_LEAVE_CHANGE_STATUS) {
            Log.d("changestatus", "" + data);
            try {
                // This call counts as successful when msg equals "Success", ignoring case;
                // otherwise the server's message is shown. A parse error or a missing key falls to
                // the generic alert.
                JSONObject jsonObject = new JSONObject(data);
                String status = jsonObject.getString("msg");
                if(status.equalsIgnoreCase("Success")){
                    update_leave_status();
                } else {
                    String Message = jsonObject.getString("message");
                    DataBaseHelper.open_alert_dialog(getActivity(), "", Message);
                }
            } catch (Exception e) {
                DataBaseHelper.open_alert_dialog(getActivity(), "", "Something went wrong,Please try again");
            }
        } else if(task==ResponseCodes.CANCEL_MDL) {
            Log.d("changestatusMDL", "" + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                // This call counts as successful when responseCode is the string "200".
                // getJSONObject throws when data is missing or not an object, which lands in the
                // catch, so the leave is then not marked cancelled.
                String status = jsonObject.getString("responseCode");
                if(status.equalsIgnoreCase("200")){
                    jsonObject.getJSONObject("data");

                    update_leave_status();
                } else {
                    String Message = jsonObject.getString("message");
                    DataBaseHelper.open_alert_dialog(getActivity(), "Alert", Message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                DataBaseHelper.open_alert_dialog(getActivity(), "", "Something went wrong,Please try again");
            }
        }
    }
    /**
     * Runs only after the server has confirmed. It clears the leave prefs, marks the matching
     * login_today_status row Cancelled and returns to the main screen.
     */
    private void update_leave_status() {
        SharedPreferences pref = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        pref.edit().remove("LeaveCancel").commit();
        pref.edit().remove("LeaveId").commit();
        pref.edit().remove("LeaveType").commit();
        SQLiteDatabase db  = new DataBaseHelper(getActivity()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("leave_status", "Cancelled");
        // The id is joined into the where text as is, so the default LeaveId "0" gives
        // id_from_server=0.
        db.update("login_today_status", values, "id_from_server=" + leave_id_from_server, null);
        db.close();
        Intent intent = new Intent(getActivity(), MainActivityDrawer.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }
    /**
     * Holds the most recent request so that onDestroy can stop it.
     */
    AsyncCalls asyncCalls;
    @Override
    public void onDestroy() {
        Log.d("onDestroy", "CreateTour");
        if (asyncCalls != null) {
            // cancel(true) also interrupts the background thread if the task is already running.
            asyncCalls.cancel(true);
            asyncCalls.cancelTask();
        }

        super.onDestroy();
    }
}
