/*
 * Shows a monthly target and achievement table for a chosen employee and financial year, and lets
 * an employee submit an achievement or a manager approve or reject one. onCreate reads session
 * values from shared preferences, builds the year spinner and starts fetchEmployee, whose reply
 * (code 103) fills the employee spinner. Changing either spinner calls getApiCallTaget, which
 * sends the fetch only once both spinners have a real selection; parseFetchRes turns that reply
 * into thirteen rows for TargetAchAdapter. A row tap opens a dialog whose buttons call SubmitAch
 * (102) or approveReject (101), and a successful reply dismisses the dialog and refetches the
 * table. Every reply returns through OnTaskComplete, keyed by the request code given to
 * AsyncCalls.
 */
package com.zalnevan;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Stockist.Helperfunctions;
import com.Stockist.SessionManager;
import com.adapter.ApiCallInterface;
import com.adapter.AsyncCalls;
import com.adapter.DoctorBusinessTodo;
import com.adapter.TargetAchAdapter;
import com.galdavik.ConnectionDetector;
import com.galdavik.DataBaseHelper;
import com.galdavik.Employee;
import com.galdavik.LoginActivity;
import com.galdavik.R;
import com.utils.ResponseCodes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as an activity with its own layout and toolbar. It receives network replies through
 * ApiCallInterface.OnTaskComplete and row taps from the table through TargetAchAdapter.OnRowClick.
 */
public class TargetAchFragment extends AppCompatActivity implements ApiCallInterface, TargetAchAdapter.OnRowClick {

    /**
     * Holds the most recently started request. Each request method overwrites it, so onDestroy can
     * cancel only the last call started.
     */
    AsyncCalls asyncCalls;
    DataBaseHelper baseHelperCommon;
    RecyclerView mRecyclerView;
    Spinner spinner_year, spinner_empspinner;
    String dbname;
    String name;
    Dialog dialog_submit;
    /**
     * Filled from "MyPrefs" in onCreate only when that store holds "dbname", otherwise they stay
     * null; dbname is sent with every request.
     */
    String userid, empidd, division_id, supervised_emp;
    /**
     * Rebuilt on every table fetch: one header row followed by twelve month rows, April to March.
     */
    ArrayList<DoctorBusinessTodo> doctorBusinessTodos;
    TextView norecord;
    /**
     * 0 when the selected employee is the logged-in one, 1 for anyone else; it is handed to the
     * adapter and decides which buttons the row dialog shows.
     */
    int isSenior;
    /**
     * Backs the employee spinner, so spinner positions index straight into it: 0 is the
     * placeholder, 1 the logged-in employee, then the children.
     */
    private ArrayList<Employee> employees;
    /**
     * Filled from getYearDrop before the year adapter is built in onCreate.
     */
    private String[] yearArray;

    /**
     * Lists calendar years from 2016 through the current year, with "Select Year" first. For a
     * current year of 2018 it returns ["Select Year", "2016", "2017", "2018"].
     */
    public static String[] getYearArray() {
        ArrayList<String> year = new ArrayList<String>();
        Calendar mCalendar = Calendar.getInstance();
        int currentYear = mCalendar.get(Calendar.YEAR);
        // The loop runs while i is at most the current year, so the current year is included.
        for (int i = 2016; i <= currentYear; i++) {
            year.add(i + "");
        }
        // Inserting at index 0 shifts the years down by one, so a spinner's position 0 is the
        // prompt.
        year.add(0, "Select Year");
        String[] yearArray = new String[year.size()];
        for (int i = 0; i < year.size(); i++) {
            yearArray[i] = year.get(i);
        }
        return yearArray;
    }

    /**
     * Builds the financial-year choices used by the year spinner: last year and this year, each
     * joined to the two-digit next year. In 2024 the loop runs i = 2023 and 2024 and gives
     * ["Select Year", "2023-24", "2024-25"].
     */
    String[] getYearDrop() {

        ArrayList<String> year = new ArrayList<String>();
        Calendar mCalendar = Calendar.getInstance();
        int currentYear = mCalendar.get(Calendar.YEAR);
        // substring(2) keeps the last two digits of a four-digit year, so 2024 becomes "24".
        // parseFetchRes depends on that form when it rebuilds January to March as "20" + the
        // suffix.
        for (int i = currentYear - 1; i < currentYear + 1; i++) {
            year.add(i + "-" + String.valueOf(i + 1).substring(2));
        }
        year.add(0, "Select Year");
        String[] yearArray = new String[year.size()];
        for (int i = 0; i < year.size(); i++) {
            yearArray[i] = year.get(i);
        }
        return yearArray;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.target_main_new_layout);
        // Must run before the year adapter is created below, which reads yearArray.
        yearArray = getYearDrop();
        baseHelperCommon = new DataBaseHelper(TargetAchFragment.this);
        SharedPreferences pref = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Without "dbname" none of the session fields are read, and every request then carries a
        // null database name.
        if (pref.contains("dbname")) {
            empidd = pref.getString("empID", null);
            userid = pref.getString("userId", "");
            name = pref.getString("username", "");
            dbname = pref.getString("dbname", "");
            supervised_emp = pref.getString("supervised_emp", "");
            division_id = pref.getString("division_id", "");
        }
        setSupport();
        // Starts the employee request with the dbname read above, so it must stay after the
        // preference block. Its reply later adds to the employees list created further down in
        // this method.
        fetchEmployee();

        spinner_year = findViewById(R.id.year);
        norecord = findViewById(R.id.norecord);
        spinner_empspinner = findViewById(R.id.empspinner);
        mRecyclerView = findViewById(R.id.cardList2);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(TargetAchFragment.this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        ArrayAdapter<String> year_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, yearArray);
        year_adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinner_year.setAdapter(year_adapter);
        spinner_empspinner.setVisibility(View.VISIBLE);
        // A missing value or the literal text "null" becomes "0".
        if (supervised_emp == null || supervised_emp.equalsIgnoreCase("null")) {
            supervised_emp = "0";
        }
        // Starts empty; the 103 reply fills it. Until then the employee spinner listener and
        // getApiCallTaget return early on the size check.
        employees = new ArrayList<>();

        // Any year change, including the spinner's first selection at position 0, goes through
        // getApiCallTaget. That method ignores the call until a real year and employee are chosen.
        spinner_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                getApiCallTaget();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinner_empspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner can report a selection before the employee list has loaded, and
                // there is nothing to look up then.
                if (employees.size() == 0) {
                    return;
                }
                // Position 0 is the "Employee" placeholder, whose id "-1" must never be sent.
                if (spinner_empspinner.getSelectedItemPosition() == 0) {
                    return;
                }
                // Comparing against the logged-in empID tells the user's own record (0) from a
                // child's record (1). The table and dialog use this to pick submit or
                // approve/reject behaviour.
                if (employees.get(i).getMr_emp_id().equalsIgnoreCase(empidd)) {
                    isSenior = 0;
                } else {
                    isSenior = 1;
                }
                getApiCallTaget();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Installs the layout's toolbar as the action bar with a custom header and an up arrow. On
     * tablets the header text gets the larger pop-up header size.
     */
    private void setSupport() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView txt = toolbar.findViewById(R.id.txt);
        SharedPreferences pref = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String username = pref.getString("username", null);
        // The username is read again from the same "MyPrefs" store instead of using the name
        // field, so it works even though setSupport runs before any field is needed.
        DataBaseHelper.setDateNameToToolbar(toolbar, username);
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        txt.setVisibility(View.VISIBLE);
        if (isTablet) {
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pop_up_header_text_size));
        }
        txt.setText("Target/Achievemnet");
        setTitle("");
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is not null here because setSupportActionBar was just given the
        // toolbar.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }


    /**
     * Fetches the target, achievement and business figures for the selected employee and year. The
     * network check comes first, so an offline device shows the alert even when no year is chosen
     * yet.
     */
    private void getApiCallTaget() {
        if (!ConnectionDetector.checkNetworkStatus(TargetAchFragment.this)) {
            DataBaseHelper.open_alert_dialog(TargetAchFragment.this, "", "Please connect your internet to continue");
            return;
        }

        // Each guard stops the request until the year spinner is past its prompt and the employee
        // list is loaded with a real employee selected.
        if (spinner_year.getSelectedItemPosition() == 0) {
            return;
        }
        if (employees == null) {
            return;
        }
        if (employees.size() == 0) {
            return;
        }

        if (spinner_empspinner == null) {
            return;
        }

        if (spinner_empspinner.getSelectedItemPosition() == 0) {
            return;
        }

        String fetchURL = LoginActivity.BaseUrlIncentive+"target/fetchemployeetarget/format/json" ;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("dbname", dbname));
        params.add(new BasicNameValuePair("key", "YOUR_API_KEY"));
        // The spinner position indexes the employees list directly; the guard above ensures it is
        // past the placeholder.
        params.add(new BasicNameValuePair("emp_id", employees.get(spinner_empspinner.getSelectedItemPosition()).getMr_emp_id()));
        params.add(new BasicNameValuePair("type", ""));
        // Sends the displayed year text as it is, such as "2023-24", which parseFetchRes also
        // splits to label the months.
        params.add(new BasicNameValuePair("year", spinner_year.getSelectedItem().toString()));

        // Logs the parameters through paramsForLog so the key is left out of the log.
        Log.d("f_b_target", paramsForLog(params));
        // The reply comes back in OnTaskComplete under FETCH_D_BUSINESS and is handed to
        // parseFetchRes.
        asyncCalls = new AsyncCalls(params, fetchURL, this,TargetAchFragment.this, ResponseCodes.FETCH_D_BUSINESS);
        // On Honeycomb and later the task goes to the shared thread pool, so it runs alongside
        // other tasks and not queued behind them on the serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asyncCalls.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asyncCalls.execute();

    }

    // Request parameters as text for logging, without the API key
    private static String paramsForLog(List<NameValuePair> params) {
        // Copies every pair except the one named "key" into a new list, leaving the request list
        // itself unchanged.
        List<NameValuePair> visible = new ArrayList<>();
        for (NameValuePair param : params) {
            if (!"key".equals(param.getName())) {
                visible.add(param);
            }
        }
        // ArrayList.toString joins each pair's own text inside brackets, separated by commas.
        return visible.toString();
    }

    @Override
    public void OnTaskComplete(String res, int operationout) {

        // The whole raw reply is logged before it is parsed.
        Log.d("resCall", "" + res);
        // 101 is the approve/reject reply, 102 the achievement submit, 103 the employee list and
        // FETCH_D_BUSINESS the target/achievement data. These codes must match the ones passed to
        // AsyncCalls.
        switch (operationout) {
            // The approve/reject reply. The server message is always shown; only opCode 1 closes
            // the dialog and reloads the table, so the user sees the new status.
            case 101:
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    Helperfunctions.open_alert_dialog(TargetAchFragment.this, "", jsonObject.getString("message"));
                    if (jsonObject.getInt("opCode") == 1) {
                        if (dialog_submit != null && dialog_submit.isShowing()) {
                            dialog_submit.dismiss();
                        }
                        getApiCallTaget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure or missing field, such as a reply without "message", is
                    // reported with the exception text.
                    Helperfunctions.open_alert_dialog(TargetAchFragment.this, "Something went wrong", e.getMessage());
                }
                break;

            // The achievement submit reply, handled the same way as 101: message first, then
            // dismiss and refetch on opCode 1.
            case 102:
                try {
                    JSONObject jsonObject = new JSONObject(res);

                    Helperfunctions.open_alert_dialog(TargetAchFragment.this, "", jsonObject.getString("message"));
                    if (jsonObject.getInt("opCode") == 1) {
                        if (dialog_submit != null && dialog_submit.isShowing()) {
                            dialog_submit.dismiss();
                        }
                        getApiCallTaget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Helperfunctions.open_alert_dialog(TargetAchFragment.this, "Something went wrong", e.getMessage());
                }
                break;

            // Builds the employee spinner from the "data" object. A non-1 opCode shows the server
            // message and leaves the list empty, so both spinner listeners keep returning early.
            case 103:
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject.getInt("opCode") == 1) {
                        jsonObject = jsonObject.getJSONObject("data");
                        JSONArray jsonArray;
                        // getString returns the text of whatever "child" holds, so this matches
                        // only when the server sends an empty string; an array goes to
                        // getJSONArray.
                        if (jsonObject.getString("child").equals("")) {
                            jsonArray = new JSONArray();
                        } else {
                            jsonArray = jsonObject.getJSONArray("child");
                        }


                        // Placeholder at index 0. The listener and getApiCallTaget skip position
                        // 0, so its id "-1" is never requested.
                        Employee employee = new Employee("Employee", "-1", -1, 0);
                        employees.add(0, employee);
                        // The logged-in employee from the reply goes at index 1, ahead of the
                        // children.
                        employee = new Employee(jsonObject.getString("empname"), jsonObject.getString("empid"), jsonObject.getInt("userid"), 0);
                        employees.add(1, employee);

                        // Children are appended in reply order after index 1.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            employee = new Employee(jsonObject1.getString("empname"), jsonObject1.getString("empid"), jsonObject1.getInt("userid"), 0);
                            employees.add(employee);
                        }
                        // ArrayAdapter shows each Employee through its toString.
                        ArrayAdapter<Employee> adapter = new ArrayAdapter<>(TargetAchFragment.this, android.R.layout.simple_list_item_1, employees);
                        // fetchEmployee runs only from onCreate, so the list is filled once per
                        // activity and the adapter is set once.
                        spinner_empspinner.setAdapter(adapter);


                    } else {
                        Helperfunctions.open_alert_dialog(TargetAchFragment.this, "", jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Helperfunctions.open_alert_dialog(TargetAchFragment.this, "Something went wrong", e.getMessage());
                }
                break;
            case ResponseCodes.FETCH_D_BUSINESS:
                parseFetchRes(res);
                break;
        }
    }

    /**
     * Turns the fetch reply into the table rows. A "data" value of "0" means no record; otherwise
     * "data", "achievement" and "doc_business" each hold month1 to month12, which map to April
     * through March of the chosen financial year.
     */
    private void parseFetchRes(String response) {
        try {
            JSONObject jobject = new JSONObject(response);
            if (!jobject.getString("data").equalsIgnoreCase("0")) {
                // For "2023-24" the split gives year[0] = "2023" for April to December and year[1]
                // = "24" for January to March, shown as "January-2024".
                String[] year = spinner_year.getSelectedItem().toString().split("-");
                doctorBusinessTodos = new ArrayList<DoctorBusinessTodo>();

                // data, achievement and doc_business are read as text and then parsed again. A
                // missing key or month field throws, and the catch hides the list and says so.
                JSONObject object = new JSONObject(jobject.getString("data"));
                JSONObject achObject = new JSONObject(jobject.getString("achievement"));
                JSONObject docObject = new JSONObject(jobject.getString("doc_business"));

                String poolName = object.getString("poolname");
                Log.d("resCall", "OnTaskComplete: " + poolName);
                // The first row is a header carrying the column titles. Its month_int of -1 sets
                // it apart from the real months 1 to 12.
                DoctorBusinessTodo doctorBusinessTodo = new DoctorBusinessTodo("Month", "Target", 0);
                doctorBusinessTodo.setAchievement("Achievement");
                doctorBusinessTodo.setMonth_int(-1);
                doctorBusinessTodos.add(doctorBusinessTodo);

                // Each month row takes the target from "data", achievement, remark and status from
                // "achievement", and the business figure from "doc_business"; month_int is what
                // SubmitAch and approveReject send as "month".
                doctorBusinessTodo = new DoctorBusinessTodo("April-" + year[0], object.getString("month1"), 0);
                doctorBusinessTodo.setAchievement(achObject.getString("month1"));
                doctorBusinessTodo.setRemark(achObject.getString("month1_remark"));
                doctorBusinessTodo.setDoc_business(docObject.getString("month1"));
                doctorBusinessTodo.setMonth_int(1);
                // getInt throws if the status is not numeric, which sends the whole parse to the
                // catch and shows no table.
                doctorBusinessTodo.setStatus(achObject.getInt("month1_status"));
                doctorBusinessTodos.add(doctorBusinessTodo);

                doctorBusinessTodo = new DoctorBusinessTodo("May-" + year[0], object.getString("month2"), 0);
                doctorBusinessTodo.setAchievement(achObject.getString("month2"));
                doctorBusinessTodo.setRemark(achObject.getString("month2_remark"));
                doctorBusinessTodo.setDoc_business(docObject.getString("month2"));
                doctorBusinessTodo.setMonth_int(2);
                doctorBusinessTodo.setStatus(achObject.getInt("month2_status"));
                doctorBusinessTodos.add(doctorBusinessTodo);


                doctorBusinessTodo = new DoctorBusinessTodo("June-" + year[0], object.getString("month3"), 0);
                doctorBusinessTodo.setAchievement(achObject.getString("month3"));
                doctorBusinessTodo.setRemark(achObject.getString("month3_remark"));
                doctorBusinessTodo.setDoc_business(docObject.getString("month3"));
                doctorBusinessTodo.setMonth_int(3);
                doctorBusinessTodo.setStatus(achObject.getInt("month3_status"));
                doctorBusinessTodos.add(doctorBusinessTodo);

                doctorBusinessTodo = new DoctorBusinessTodo("July-" + year[0], object.getString("month4"), 0);
                doctorBusinessTodo.setAchievement(achObject.getString("month4"));
                doctorBusinessTodo.setRemark(achObject.getString("month4_remark"));
                doctorBusinessTodo.setDoc_business(docObject.getString("month4"));
                doctorBusinessTodo.setMonth_int(4);
                doctorBusinessTodo.setStatus(achObject.getInt("month4_status"));
                doctorBusinessTodos.add(doctorBusinessTodo);

                doctorBusinessTodo = new DoctorBusinessTodo("August-" + year[0], object.getString("month5"), 0);
                doctorBusinessTodo.setAchievement(achObject.getString("month5"));
                doctorBusinessTodo.setRemark(achObject.getString("month5_remark"));
                doctorBusinessTodo.setDoc_business(docObject.getString("month5"));
                doctorBusinessTodo.setMonth_int(5);
                doctorBusinessTodo.setStatus(achObject.getInt("month5_status"));
                doctorBusinessTodos.add(doctorBusinessTodo);

                doctorBusinessTodo = new DoctorBusinessTodo("September-" + year[0], object.getString("month6"), 0);
                doctorBusinessTodo.setAchievement(achObject.getString("month6"));
                doctorBusinessTodo.setRemark(achObject.getString("month6_remark"));
                doctorBusinessTodo.setDoc_business(docObject.getString("month6"));
                doctorBusinessTodo.setMonth_int(6);
                doctorBusinessTodo.setStatus(achObject.getInt("month6_status"));
                doctorBusinessTodos.add(doctorBusinessTodo);

                doctorBusinessTodo = new DoctorBusinessTodo("October-" + year[0], object.getString("month7"), 0);
                doctorBusinessTodo.setAchievement(achObject.getString("month7"));
                doctorBusinessTodo.setRemark(achObject.getString("month7_remark"));
                doctorBusinessTodo.setDoc_business(docObject.getString("month7"));
                doctorBusinessTodo.setMonth_int(7);
                doctorBusinessTodo.setStatus(achObject.getInt("month7_status"));
                doctorBusinessTodos.add(doctorBusinessTodo);

                doctorBusinessTodo = new DoctorBusinessTodo("November-" + year[0], object.getString("month8"), 0);
                doctorBusinessTodo.setAchievement(achObject.getString("month8"));
                doctorBusinessTodo.setRemark(achObject.getString("month8_remark"));
                doctorBusinessTodo.setDoc_business(docObject.getString("month8"));
                doctorBusinessTodo.setMonth_int(8);
                doctorBusinessTodo.setStatus(achObject.getInt("month8_status"));
                doctorBusinessTodos.add(doctorBusinessTodo);

                doctorBusinessTodo = new DoctorBusinessTodo("December-" + year[0], object.getString("month9"), 0);
                doctorBusinessTodo.setAchievement(achObject.getString("month9"));
                doctorBusinessTodo.setRemark(achObject.getString("month9_remark"));
                doctorBusinessTodo.setDoc_business(docObject.getString("month9"));
                doctorBusinessTodo.setMonth_int(9);
                doctorBusinessTodo.setStatus(achObject.getInt("month9_status"));
                doctorBusinessTodos.add(doctorBusinessTodo);

                // From month10 on the label uses year[1] with "20" in front, because the financial
                // year runs into the next calendar year.
                doctorBusinessTodo = new DoctorBusinessTodo("January-20" + year[1], object.getString("month10"), 0);
                doctorBusinessTodo.setAchievement(achObject.getString("month10"));
                doctorBusinessTodo.setRemark(achObject.getString("month10_remark"));
                doctorBusinessTodo.setDoc_business(docObject.getString("month10"));
                doctorBusinessTodo.setStatus(achObject.getInt("month10_status"));
                doctorBusinessTodo.setMonth_int(10);
                doctorBusinessTodos.add(doctorBusinessTodo);

                doctorBusinessTodo = new DoctorBusinessTodo("February-20" + year[1], object.getString("month11"), 0);
                doctorBusinessTodo.setAchievement(achObject.getString("month11"));
                doctorBusinessTodo.setRemark(achObject.getString("month11_remark"));
                doctorBusinessTodo.setDoc_business(docObject.getString("month11"));
                doctorBusinessTodo.setMonth_int(11);
                doctorBusinessTodo.setStatus(achObject.getInt("month11_status"));
                doctorBusinessTodos.add(doctorBusinessTodo);

                doctorBusinessTodo = new DoctorBusinessTodo("March-20" + year[1], object.getString("month12"), 0);
                doctorBusinessTodo.setAchievement(achObject.getString("month12"));
                doctorBusinessTodo.setRemark(achObject.getString("month12_remark"));
                doctorBusinessTodo.setDoc_business(docObject.getString("month12"));
                doctorBusinessTodo.setMonth_int(12);
                doctorBusinessTodo.setStatus(achObject.getInt("month12_status"));
                doctorBusinessTodos.add(doctorBusinessTodo);

                if (doctorBusinessTodos != null && doctorBusinessTodos.size() > 0) {
                    // The adapter receives isSenior and the pool name, and it calls onRowClick
                    // with the tapped row.
                    TargetAchAdapter targetAchAdapter = new TargetAchAdapter(doctorBusinessTodos, TargetAchFragment.this, poolName, isSenior, this::onRowClick);
                    mRecyclerView.setAdapter(targetAchAdapter);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    norecord.setVisibility(View.GONE);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    norecord.setVisibility(View.VISIBLE);
                }
            } else {
                // Clears the rows, hides the table and tells the user nothing was found.
                doctorBusinessTodos = new ArrayList<>();

                norecord.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                Helperfunctions.open_alert_dialog(TargetAchFragment.this, "", "No data found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing month key or a non-JSON reply, hides the table and
            // shows the exception text.
            norecord.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            Helperfunctions.open_alert_dialog(TargetAchFragment.this, "Something went wrong", e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        Log.d("onDestroy", "CreateTour");
        if (asyncCalls != null) {
            asyncCalls.cancel(true);
            asyncCalls.cancelTask();
        }
        if (dialog_submit != null && dialog_submit.isShowing()) {
            dialog_submit.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onRowClick(int pos, DoctorBusinessTodo doctorBusinessTodo) {
        showPopUp(pos, doctorBusinessTodo);
    }

    /**
     * Opens the row dialog and decides which actions it offers. All three action buttons start
     * INVISIBLE, so they keep their layout space, and the remark is read-only. The dialog is kept
     * in dialog_submit so the 101 and 102 replies and onDestroy can dismiss it.
     */
    private void showPopUp(int pos, DoctorBusinessTodo doctorBusinessTodo) {
        Log.d("TargetAch", "showPopUp: " + doctorBusinessTodo.getStatus() + " isSenior -" + isSenior + " " + supervised_emp);
        dialog_submit = new Dialog(TargetAchFragment.this);
        dialog_submit.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_submit.setContentView(R.layout.submit_ach);
        dialog_submit.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_submit.show();

        Button btn_approve = dialog_submit.findViewById(R.id.approve);
        Button btn_reject = dialog_submit.findViewById(R.id.reject);
        ImageView close = dialog_submit.findViewById(R.id.close);
        Button submit = dialog_submit.findViewById(R.id.submit);
        EditText achieve = dialog_submit.findViewById(R.id.achievement);
        EditText remark = dialog_submit.findViewById(R.id.remark);
        TextView remark_head = dialog_submit.findViewById(R.id.remark_head);
        TextView mon = dialog_submit.findViewById(R.id.month_name);
        TextView doc_business = dialog_submit.findViewById(R.id.doctor_business);

        mon.setText(doctorBusinessTodo.getClient_name());
        doc_business.setText(doctorBusinessTodo.getDoc_business());
        remark.setText(doctorBusinessTodo.getRemark());
        remark.setEnabled(false);
        btn_approve.setVisibility(View.INVISIBLE);
        btn_reject.setVisibility(View.INVISIBLE);
        submit.setVisibility(View.INVISIBLE);
        // Viewing someone else's record: approve and reject appear, with an editable remark, only
        // when the row's status is 1.
        if (isSenior == 1) {
            if (doctorBusinessTodo.getStatus() == 1) {
                btn_approve.setVisibility(View.VISIBLE);
                btn_reject.setVisibility(View.VISIBLE);
                remark.setEnabled(true);
            }

        } else {
            // Viewing the user's own record: the remark is hidden, and submit appears only for
            // status 0 or 3.
            remark.setVisibility(View.GONE);
            remark_head.setVisibility(View.GONE);
            if (doctorBusinessTodo.getStatus() == 0 || doctorBusinessTodo.getStatus() == 3) {
                submit.setVisibility(View.VISIBLE);
                // A remark other than empty or "0" is shown read-only beside submit.
                if (!doctorBusinessTodo.getRemark().equalsIgnoreCase("") && !doctorBusinessTodo.getRemark().equalsIgnoreCase("0")) {
                    remark.setVisibility(View.VISIBLE);
                    remark_head.setVisibility(View.VISIBLE);
                    remark.setEnabled(false);
                }

            }
        }
        // An achievement of "-1" leaves the field empty for the user to fill in.
        if (!doctorBusinessTodo.getAchievement().equalsIgnoreCase("-1")) {
            achieve.setText(doctorBusinessTodo.getAchievement());
        }

        close.setOnClickListener(view -> dialog_submit.dismiss());

        submit.setOnClickListener(view -> {
            // Submits the trimmed achievement text for the row's month.
            SubmitAch(1, achieve.getText().toString().trim(), remark.getText().toString().trim(), doctorBusinessTodo);
        });

        // Reject sends status 3 and approve sends status 2, each with the amount and remark as
        // currently typed in the dialog.
        btn_reject.setOnClickListener(view -> approveReject(3, achieve.getText().toString().trim(), remark.getText().toString().trim(), doctorBusinessTodo));

        btn_approve.setOnClickListener(view -> approveReject(2, achieve.getText().toString().trim(), remark.getText().toString().trim(), doctorBusinessTodo));
    }

    /**
     * Saves the typed amount for the selected employee and the row's month. The reply comes back
     * under code 102.
     */
    private void SubmitAch(int status, String s, String remark, DoctorBusinessTodo doctorBusinessTodo) {

        String fetchURL = LoginActivity.BaseUrlIncentive+"achievement/saveAchievementOfEmployee/format/json" ;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("dbname", dbname));
        params.add(new BasicNameValuePair("key", "YOUR_API_KEY"));
        // Uses the employee currently selected in the spinner, not an id stored with the row, so
        // the spinner must not change while the dialog is open.
        params.add(new BasicNameValuePair("empid", employees.get(spinner_empspinner.getSelectedItemPosition()).getMr_emp_id()));
        params.add(new BasicNameValuePair("month", String.valueOf(doctorBusinessTodo.getMonth_int())));
        params.add(new BasicNameValuePair("year", spinner_year.getSelectedItem().toString()));
        params.add(new BasicNameValuePair("amount", s));

        Log.d("TargetAch", "SubmitAch: " + fetchURL + " " + paramsForLog(params));
        asyncCalls = new AsyncCalls(params, fetchURL, this,TargetAchFragment.this, 102);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asyncCalls.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asyncCalls.execute();
    }

    /**
     * Sends a manager decision for the row's month. The approver id comes from SessionManager's
     * "empID" and the reply returns under code 101.
     */
    private void approveReject(int status, String s, String remark, DoctorBusinessTodo doctorBusinessTodo) {

        String fetchURL = LoginActivity.BaseUrlIncentive+"achievement/approveEmployeeAchievementByManager/format/json" ;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("dbname", dbname));
        params.add(new BasicNameValuePair("key", "YOUR_API_KEY"));
        params.add(new BasicNameValuePair("empid", employees.get(spinner_empspinner.getSelectedItemPosition()).getMr_emp_id()));
        params.add(new BasicNameValuePair("month", String.valueOf(doctorBusinessTodo.getMonth_int())));
        params.add(new BasicNameValuePair("year", spinner_year.getSelectedItem().toString()));
        // The amount in the achievement field, possibly edited, is sent as the approved amount.
        params.add(new BasicNameValuePair("approve_amount", s));
        params.add(new BasicNameValuePair("approve_by", SessionManager.getValue(TargetAchFragment.this, "empID")));
        params.add(new BasicNameValuePair("remark", remark));
        params.add(new BasicNameValuePair("status", String.valueOf(status)));

        Log.d("TargetAch", "ApproveReject: " + fetchURL + " " + paramsForLog(params));

        asyncCalls = new AsyncCalls(params, fetchURL, this,TargetAchFragment.this, 101);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asyncCalls.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asyncCalls.execute();
    }

    /**
     * Asks for the logged-in employee and their children. The 103 reply fills the employee
     * spinner, and no table fetch can start before that.
     */
    private void fetchEmployee() {
        String postURL = LoginActivity.BaseUrlIncentive+"master/fetchEmployeeAndChildren/format/json" ;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("dbname", dbname));
        // The emp_id comes from SessionManager, not from the empidd field read in onCreate.
        params.add(new BasicNameValuePair("emp_id", SessionManager.getValue(TargetAchFragment.this, "empID")));
        params.add(new BasicNameValuePair("key", "YOUR_API_KEY"));
        // This call is stored in asyncCalls like the others, so a table fetch started later
        // replaces it as the one onDestroy cancels.
        asyncCalls = new AsyncCalls(params, postURL, TargetAchFragment.this,TargetAchFragment.this, 103);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asyncCalls.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asyncCalls.execute();
    }


}
