/*
 * Shows one other employee's expenses for a chosen year and month, and lets a row be opened for
 * details and attachments. The employee id comes from the fragment arguments and the database name
 * from shared preferences. Choosing a year rebuilds the month spinner, and choosing a month starts
 * getEmpdata, which posts to the server, parses the reply into ExpenseTodo rows and binds them
 * through CustomAdapter. Tapping a row calls openpopup, which loads attachments with Glide through
 * addImageToLayouts. The approve task posts a status change and, on the server's success reply,
 * fetches the same month again. The field month holds the chosen period for both tasks, and
 * arrayList is the shared list that the adapter, the click guard and the popup all index into.
 */
package com.zalnevan;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galdavik.ConnectionDetector;
import com.galdavik.ExpenseTodo;
import com.galdavik.LoginActivity;
import com.galdavik.NativeCall;
import com.galdavik.R;
import com.galdavik.ServiceHandler;
import com.galdavik.Zoom_img;
import com.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Expense_others extends Fragment {
    /**
     * Holds the chosen period: the year spinner sets its year, the month spinner sets its month
     * and day, and both tasks read it to build the request.
     */
    private Calendar month;
    private Spinner month_spn, year_spn;
    private ListView lst;
    /**
     * Null before the first fetch, empty while a fetch runs or after one fails, and the parsed
     * rows after a success, so the click guard checks both null and size.
     */
    private ArrayList<ExpenseTodo> arrayList;
    /**
     * The order matches Calendar.MONTH indexes 0 to 11, so a spinner position is used directly as
     * the month index.
     */
    String[] month_list = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October",
            "November", "December"};
    /**
     * Filled from Utils.getYearArray; the year spinner position indexes straight into this array,
     * and each entry must parse as an integer.
     */
    String[] year_list;
    /**
     * emp_id_other is whose expenses are listed and comes from the "emp_id" argument; dbname is
     * read from preferences and sent with every request.
     */
    private String emp_id_other, dbname;
    private SharedPreferences sharedpreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.expense_of_other, container, false);
        // Must run before the listeners below are attached, because they use month, the spinners
        // and the list it assigns.
        intializer(rootView);
        year_list = Utils.getYearArray();
        final ArrayAdapter<String> year_adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, year_list);

        year_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        year_spn.setAdapter(year_adapter);

        // Current year as four digits in English digits, compared with year_list entries so the
        // spinner can start on it.
        final String y_n = new SimpleDateFormat("yyyy", Locale.ENGLISH).format(new Date());
        // ArrayAdapter.getPosition returns -1 when the current year is not in year_list.
        int pos_year = year_adapter.getPosition(y_n);
        year_spn.setSelection(pos_year);

        // Every year choice gives the month spinner a fresh adapter; only when the chosen year is
        // the current year is the current month preselected.
        year_spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                month.set(Calendar.YEAR, Integer.parseInt(year_list[year_spn.getSelectedItemPosition()]));
                // Zero-based month index, the same scale as the month spinner positions.
                int mn = Calendar.getInstance().get(Calendar.MONTH);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, month_list);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                month_spn.setAdapter(adapter);
                if (year_list[year_spn.getSelectedItemPosition()].equalsIgnoreCase(y_n)) {
                    month_spn.setSelection(mn);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        month_spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Spinner positions 0-11 line up with Calendar.MONTH, which is zero-based; the
                // request adds 1, so March (position 2) is sent as "3". The day is set to 1, so a
                // day the chosen month lacks does not roll into the next month.
                month.set(month.get(Calendar.YEAR), position, 1);
                // Offline, no request is made; the list shows a one-line placeholder and a toast,
                // and arrayList is left as it was.
                if (ConnectionDetector.checkNetworkStatus(getActivity())) {
                    // From HONEYCOMB on, THREAD_POOL_EXECUTOR lets tasks run in parallel rather
                    // than one by one. Parameters are employee id, year, then month 1 to 12, so
                    // March is sent as "3".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new getEmpdata().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                emp_id_other, String.valueOf(month.get(Calendar.YEAR)), String.valueOf(month.get(Calendar.MONTH) + 1));
                    } else {
                        new getEmpdata().execute(emp_id_other, String.valueOf(month.get(Calendar.YEAR)), String.valueOf(month.get(Calendar.MONTH) + 1));
                    }

                } else {
                    ArrayList<String> temp_list = new ArrayList<>();
                    temp_list.add("No records to show");
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, temp_list);
                    lst.setAdapter(adapter);
                    Toast.makeText(getActivity(), "Network connection required", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Row positions match arrayList indexes because CustomAdapter is built on that same list;
        // the placeholder rows never open a popup since arrayList is then empty.
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (arrayList != null) {
                    if (arrayList.size() != 0)
                        openpopup(position);
                }

            }
        });

        return rootView;
    }

    private void intializer(View rootView) {
        // getArguments must be non-null here; a missing "emp_id" key leaves emp_id_other null.
        emp_id_other = this.getArguments().getString("emp_id");
        month = Calendar.getInstance();
        month_spn = rootView.findViewById(R.id.spnmr);
        year_spn = rootView.findViewById(R.id.spnyear);
        lst = rootView.findViewById(R.id.xpense_month);
        sharedpreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Null when no database name was stored; the null is then sent as the dbname value.
        dbname = sharedpreferences.getString("dbname", null);

    }

    /**
     * Fetches the selected employee's expenses for one month into a list of its own, and on
     * success hands it to arrayList, which is the list that openpopup and the adapter index into.
     */
    class getEmpdata extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        /**
         * Each task fills a list of its own on the background thread, so the list shown on screen
         * is not touched until onPostExecute runs on the UI thread.
         */
        final ArrayList<ExpenseTodo> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is replaced before each fetch. While loading, and after a "No data" or
            // failed parse, it stays empty, so the item-click guard ignores taps on the
            // placeholder row. Parsed rows go to this fetch's own list until it shows them.
            arrayList = new ArrayList<>();
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please wait");
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            ServiceHandler sh = new ServiceHandler();
            // Parameters arrive as employee id, year, month; note that month is sent from
            // params[2] and year from params[1].
            String url = LoginActivity.BaseUrl + "expense/fetchexpensemobile/format/json";
            List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("dbname", dbname));
            list.add(new BasicNameValuePair("empid", params[0]));
            list.add(new BasicNameValuePair("month", params[2]));
            list.add(new BasicNameValuePair("year", params[1]));
            list.add(new BasicNameValuePair("key", "YOUR_API_KEY"));
            String data = sh.Postdata(url, list, getActivity());
            Log.d("ress", data);

            try {

                JSONObject jsonObject = new JSONObject(data);
                String numrc = jsonObject.getString("numResults");
                // numResults of "0" is reported as "No data". A JSONException falls through and
                // returns "", and onPostExecute then clears the list and says so.
                if (numrc.equalsIgnoreCase("0")) {
                    return "No data";
                }
                // Each result must carry all twelve keys read below; one missing key throws
                // JSONException, the method returns "" and the partly filled rows are never shown.
                JSONArray jrry1 = jsonObject.getJSONArray("results");

                for (int i = 0; i < jrry1.length(); i++) {
                    JSONObject jsobj = jrry1.getJSONObject(i);
                    String hd = jsobj.getString("title");
                    String head_id = jsobj.getString("head_id");
                    String dt = jsobj.getString("date");
                    String amt = jsobj.getString("amount");
                    String is_app = jsobj.getString("is_approved");
                    String ex_id = jsobj.getString("id");
                    String Remark = jsobj.getString("remarks");
                    String start_loc = jsobj.getString("start_loc");
                    String end_loc = jsobj.getString("end_loc");
                    String is_supervisor_approved = jsobj.getString("is_supervisor_approved");
                    String is_admin_approved = jsobj.getString("is_admin_approved");
                    String file_path = jsobj.getString("file");
                    ExpenseTodo celldata = new ExpenseTodo(hd, amt, dt, ex_id, head_id, is_app, file_path, Remark, start_loc, end_loc, is_admin_approved, is_supervisor_approved);
                    rows.add(celldata);
                }
                // Reached also when "results" is an empty array, in which case an empty adapter is
                // bound.
                return "Success";

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before the list is changed, whatever the outcome.
            dialog.dismiss();
            // Three outcomes: "Success" shows the parsed rows, "No data" shows a one-line
            // placeholder, and anything else clears the list and says so.
            if (s.equalsIgnoreCase("Success")) {
                // From here the adapter, the click guard and openpopup share this one list object,
                // so their positions agree.
                arrayList = rows;
                CustomAdapter adapter = new CustomAdapter(getActivity(), arrayList);
                lst.setAdapter(adapter);
            } else if (s.equalsIgnoreCase("No data")) {
                ArrayList<String> temp_list = new ArrayList<>();
                temp_list.add("No records to show");
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, temp_list);
                lst.setAdapter(adapter);
            } else {
                // A null adapter empties the list view.
                lst.setAdapter(null);
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Binds ExpenseTodo rows to the ex_pat_1 layout, keeping its own reference to the list it was
     * given, the same object as the fragment's arrayList at bind time.
     */
    public class CustomAdapter extends ArrayAdapter<ExpenseTodo> {

        Activity activity;
        ArrayList<ExpenseTodo> arrayList;

        public CustomAdapter(Activity act, ArrayList<ExpenseTodo> al) {

            super(act, R.layout.ex_pat_1, al);
            this.activity = act;
            this.arrayList = al;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = activity.getLayoutInflater();

            final View rowView = inflater.inflate(R.layout.ex_pat_1, null, true);

            LinearLayout col_lay = rowView.findViewById(R.id.col_lay);
            TextView head_item = rowView.findViewById(R.id.head);
            TextView date_item = rowView.findViewById(R.id.date);
            TextView amt_item = rowView.findViewById(R.id.amtvalue);
            ImageView im6 = rowView.findViewById(R.id.im6);

            // The attachment icon shows when a file path is present and not "0"; INVISIBLE keeps
            // the icon's space so rows stay aligned.
            if (arrayList.get(position).getFile_path() != null &&!arrayList.get(position).getFile_path().equalsIgnoreCase("0")) {
                im6.setVisibility(View.VISIBLE);
            } else {
                im6.setVisibility(View.INVISIBLE);
            }
            // is_approved values "0" and "2" give a red row; every other value gives green.
            if (arrayList.get(position).getIs_app().equalsIgnoreCase("0") || arrayList.get(position).getIs_app().equalsIgnoreCase("2")) {
                col_lay.setBackgroundResource(R.color.Red);
            } else {
                col_lay.setBackgroundResource(R.color.phama_green);
            }
            head_item.setText(arrayList.get(position).getHead());
            // The raw date is set first so it still shows if parsing fails, without the "Date :"
            // prefix.
            date_item.setText(this.arrayList.get(position).getDate());

            // A yyyy-MM-dd value becomes day-month-year, for example day 5 of month 3 shows as
            // "05-03-" followed by the year; parse reads from the start of the string, so trailing
            // text after the date is ignored.
            SimpleDateFormat inputfrmt = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            SimpleDateFormat outfrmt = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            try {
                Date dt = inputfrmt.parse(this.arrayList.get(position).getDate());
                date_item.setText("Date :" + outfrmt.format(dt));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            amt_item.setText(this.arrayList.get(position).getAmount());
            return rowView;
        }
    }

    /**
     * Shows one row of arrayList in a dialog; pos must be a valid index of that list.
     */
    protected void openpopup(final int pos) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_exp_particular_detail);
        // Set after setContentView so the dialog fills the screen width and wraps its height.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        TextView headpopup = dialog.findViewById(R.id.headpopup);
        TextView datepopup = dialog.findViewById(R.id.datepopup);
        TextView amtpopup = dialog.findViewById(R.id.amtpopup);
        TextView remarkpopup = dialog.findViewById(R.id.remarkpopup);

        LinearLayout from_lay = dialog.findViewById(R.id.from_lay);
        LinearLayout to_lay = dialog.findViewById(R.id.to_lay);
        TextView Statusid = dialog.findViewById(R.id.Statusid);
        TextView topopup = dialog.findViewById(R.id.topopup);
        TextView frompopup = dialog.findViewById(R.id.frompopup);

        TextView edit_da_ta = dialog.findViewById(R.id.edit_da_ta);
        // Edit and delete are hidden for every row in this view.
        edit_da_ta.setVisibility(View.GONE);
        Button delete = dialog.findViewById(R.id.delete);
        delete.setVisibility(View.GONE);
        Button btnOk = dialog.findViewById(R.id.btnOk);
        LinearLayout imgview_lay = dialog.findViewById(R.id.imgview_lay);
        btnOk.setOnClickListener(
                v -> dialog.cancel()

        );
        Button approvebtn = dialog.findViewById(R.id.approvebtn);
        headpopup.setText(": " + arrayList.get(pos).getHead());
        // Status text is set only for "1" and "0"; other values leave Statusid as the layout has
        // it. The button label set here is what the approve task sends: "Unapprove" maps to
        // supervisorops 0 and "Approve" to 1.
        if (arrayList.get(pos).getIs_app().equalsIgnoreCase("1")) {
            Statusid.setText(": Approved");
            approvebtn.setVisibility(View.GONE);
            approvebtn.setText("Unapprove");
        } else if (arrayList.get(pos).getIs_app().equalsIgnoreCase("0")) {
            Statusid.setText(": Unapproved");
            approvebtn.setVisibility(View.VISIBLE);

            approvebtn.setVisibility(View.GONE);
            approvebtn.setText("Approve");
        }


        // Head id "-1" rows show their start and end locations; for other head ids those rows keep
        // their layout visibility.
        if (arrayList.get(pos).getHead_id().equalsIgnoreCase("-1")) {
            to_lay.setVisibility(View.VISIBLE);
            from_lay.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
            frompopup.setText(": " + arrayList.get(pos).getStart_loc());
            topopup.setText(": " + arrayList.get(pos).getEnd_loc());
        }
        if (arrayList.get(pos).getHead_id().equalsIgnoreCase("-2")) {
            delete.setVisibility(View.GONE);
        }

        SimpleDateFormat inputfrmt = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat outfrmt = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        // Same reformatting as the list row; if parsing fails datepopup keeps its layout text.
        try {
            Date dt = inputfrmt.parse(arrayList.get(pos).getDate());
            datepopup.setText(": " + outfrmt.format(dt));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        amtpopup.setText(": " + arrayList.get(pos).getAmount());
        remarkpopup.setText(": " + arrayList.get(pos).getRemark());
        // The dialog closes first, then the expense id and the current button label are passed to
        // the approve task.
        approvebtn.setOnClickListener(v -> {
            dialog.cancel();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new approve().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arrayList.get(pos).getExpense_id(), approvebtn.getText().toString());
            } else {
                new approve().execute(arrayList.get(pos).getExpense_id(), approvebtn.getText().toString());
            }

        }

        );

        // Attachments are stored as a comma-separated list of file names
        if (arrayList.get(pos).getFile_path() != null && !arrayList.get(pos).getFile_path().equalsIgnoreCase("0")) {
            imgview_lay.setVisibility(View.VISIBLE);
            // Each comma-separated name gets its own image view, appended in order; split drops
            // trailing empty pieces, so a trailing comma adds nothing, but an empty piece between
            // two commas still adds a view.
            String[] sb = arrayList.get(pos).getFile_path().split(",");
            for (String fileString : sb) {
                Log.d("fileString",fileString);
                addImageToLayouts(imgview_lay,fileString);
            }

        }
    }

    /**
     * Builds the file URL from NativeCall.getFileURL plus "expense/" and the file name, and stores
     * it in the image's content description so the click handler can read it back.
     */
    private void addImageToLayouts(LinearLayout imgview_lay, String fileString) {
        View view_img = getActivity().getLayoutInflater().inflate(R.layout.view_images, null);
        ImageView img = view_img.findViewById(R.id.img);
        img.setContentDescription(NativeCall.getFileURL() + "expense/" + fileString);
        final ProgressBar progressBar = view_img.findViewById(R.id.progressBar);
        // thumbnail(0.5f) shows a half-size version first, and DiskCacheStrategy.ALL caches both
        // the source and the transformed image on disk.
        Glide.with(getActivity()).load(NativeCall.getFileURL() + "expense/" + fileString)
                .thumbnail(0.5f)

                .diskCacheStrategy(DiskCacheStrategy.ALL)

                .listener(new RequestListener<Drawable>() {

                    // Returning false lets Glide carry on with its normal failure handling after
                    // the spinner is hidden.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        // The image is made visible only once it has loaded; until then it keeps
                        // the visibility its layout gives it.
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                            img.setVisibility(View.VISIBLE);
                        }


                        return false;
                    }

                })
                .into(img);
        // The view is added at once, before loading ends, so images appear in file-name order.
        imgview_lay.addView(view_img);
        img.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), Zoom_img.class);
            // The full URL is passed as the "path" extra for the zoom screen.
            intent.putExtra("path", img.getContentDescription());
            getActivity().startActivity(intent);

        });
    }

    /**
     * Posts an approval change for one expense; parameters are the expense id and the popup button
     * label.
     */
    class approve extends AsyncTask<String, String, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please wait while we are loading your data");
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String Url = LoginActivity.BaseUrl + "expense/expenseupdatebyid/format/json";
            List<NameValuePair> datatosend = new ArrayList<>();

            datatosend.add(new BasicNameValuePair("dbname", dbname));


            // The label is matched ignoring case; any label other than these two sends no
            // supervisorops value.
            if (params[1].equalsIgnoreCase("Unapprove")) {
                datatosend.add(new BasicNameValuePair("supervisorops", String.valueOf(0)));
            } else if (params[1].equalsIgnoreCase("approve")) {
                datatosend.add(new BasicNameValuePair("supervisorops", String.valueOf(1)));
            }
            datatosend.add(new BasicNameValuePair("id", params[0]));
            datatosend.add(new BasicNameValuePair("key", "YOUR_API_KEY"));
            String data = new ServiceHandler().Postdata(Url, datatosend, getActivity());
            Log.d("Res send", data);
            return data;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            // Only a reply equal to "\"success\"" with its quotes, ignoring case, triggers a
            // refetch; any other reply, empty or null, just closes the dialog without a message.
            if (s != null && !s.equalsIgnoreCase("")) {
                if (s.equalsIgnoreCase("\"success\"")) {
                    // The refetch uses the period stored in month, so the list reloads the month
                    // the user is viewing, with the same offline fallback as the month spinner.
                    if (ConnectionDetector.checkNetworkStatus(getActivity())) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new getEmpdata().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    emp_id_other, String.valueOf(month.get(Calendar.YEAR)), String.valueOf(month.get(Calendar.MONTH) + 1));
                        } else {
                            new getEmpdata().execute(emp_id_other, String.valueOf(month.get(Calendar.YEAR)), String.valueOf(month.get(Calendar.MONTH) + 1));
                        }
                    } else {
                        ArrayList<String> temp_list = new ArrayList<>();
                        temp_list.add("No records to show");
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, temp_list);
                        lst.setAdapter(adapter);
                        Toast.makeText(getActivity(), "Network connection required", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
    }
}
