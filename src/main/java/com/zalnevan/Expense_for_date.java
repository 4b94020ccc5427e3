/*
 * Shows the locally stored expenses for one date, with approved and unapproved totals, and lets
 * the user open, add, edit, claim or delete an entry. onCreate reads the date and half from the
 * launching intent and calls getExpese. getExpese queries SQLite, fills arrayList and the totals,
 * and then calls getSubmitedDataForHalf, which sets the submitted and approved flags that gate the
 * add button and the detail popup's buttons. Tapping a row opens openpopup. Its delete path either
 * removes unsynced rows locally, or runs api_expense_status and then api_delete against the server
 * before removing the local rows. Both delete success paths, and onRestart, call getExpese again
 * so the list and totals are rebuilt from the database.
 */
package com.zalnevan;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.adapter.AddExpenseDrawer;
import com.adapter.ClaimsDrawer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galdavik.ConnectionDetector;
import com.galdavik.DataBaseHelper;
import com.galdavik.ExpenseTodo;
import com.galdavik.LoginActivity;
import com.galdavik.R;
import com.galdavik.ServiceHandler;
import com.galdavik.Zoom_img;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects launch extras "date" in yyyy-MM-dd form and "half". Both are kept in fields because the
 * submit lookup reads them and the add, edit and claim screens receive them again.
 */
public class Expense_for_date extends AppCompatActivity {
    ListView listView;
    TextView amt_unapp, amt_app;
    /**
     * Running totals built by getExpese; they are reset to zero at the start of every reload so
     * repeated calls do not keep adding to the previous figures.
     */
    Float amt_unapproved = 0F, amt_approved = 0F;
    /**
     * Rebuilt on each getExpese call. A tapped row's position is used directly as an index into
     * this list, which holds because CustomAdapter is built from this same list object.
     */
    ArrayList<ExpenseTodo> arrayList;
    /**
     * Db_Name is sent with every server request, User_name goes to the toolbar, and date_to_fetch
     * is the date every reload uses.
     */
    String User_name,Db_Name,date_to_fetch;

    /**
     * Taken from the intent. It is inserted into the expense_submit query and forwarded to
     * AddExpenseDrawer for add and edit.
     */
    String half;
    /**
     * Set by getSubmitedDataForHalf, with 1 meaning the half is submitted or approved. The add
     * button and openpopup read them, and getExpese refreshes them on every reload.
     */
    int is_data_submitted=0;
    int is_data_approved=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Bundle bundle = in.getExtras();
        setContentView(R.layout.list_view_date_expense);
        listView = findViewById(R.id.xpense_month);
        amt_unapp = findViewById(R.id.unapp_sum);
        amt_app = findViewById(R.id.app_sum);
        ImageView add = findViewById(R.id.add);
        // Must run before the toolbar is given User_name; both names stay null when the
        // preferences hold no "dbname" key.
        getValuseFromSharedPrfs();
        Toolbar toolbar = findViewById(R.id.tool);
        DataBaseHelper.setDateNameToToolbar(toolbar, User_name);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundResource(R.color.statusBAr);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The date is read twice: once for the title span and once to keep for reloads. The span
        // and the parsing below both expect a non-null value.
        String date = bundle.getString("date");
        date_to_fetch=bundle.getString("date");
        half=bundle.getString("half");

        // Sets the raw date as a white title. It is replaced below by a plain reformatted title
        // when parsing succeeds, so the coloured version only remains if the date is not in
        // yyyy-MM-dd form.
        SpannableString s = new SpannableString(date);
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
        // Turns yyyy-MM-dd into day, short month name, a space-comma and the year. The English
        // locale keeps the month names fixed whatever the device language is.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM ,yyyy",Locale.ENGLISH);
        String output=null;
        try {
            String oldDateString =bundle.getString("date");
            Date d =inputFormat.parse(oldDateString);
            output = outputFormat.format(d);
            getSupportActionBar().setTitle(output);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // First load of the list, the totals and the submit flags.
        getExpese(bundle.getString("date"));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When no expenses exist, the adapter holds the placeholder string instead of
                // ExpenseTodo items. Matching that text here keeps openpopup from indexing into an
                // empty arrayList.
                String check =listView.getItemAtPosition(position).toString();
                if(!check.equalsIgnoreCase("No records to show"))
                {
                    openpopup(position);
                }
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Approval is checked before submission, so a half that is both approved and
                // submitted shows the approved message. A new expense can be started only when
                // neither flag is 1; the date, "add" mode and half go to AddExpenseDrawer.
                if(is_data_approved==1){
                    Toast.makeText(Expense_for_date.this, "Expenses for this half is already approved", Toast.LENGTH_SHORT).show();
                }
                else if(is_data_submitted==1){
                    Toast.makeText(Expense_for_date.this, "Expenses for this half is already submitted", Toast.LENGTH_SHORT).show();


                }
                else {


                    Intent ObjIntent = new Intent(Expense_for_date.this, AddExpenseDrawer.class);
                    ObjIntent.putExtra("date", date_to_fetch);
                    ObjIntent.putExtra("mode", "add");
                    ObjIntent.putExtra("half", half);
                    startActivity(ObjIntent);
                }

            }
        });
    }

    /**
     * Reads the private MyPrefs file. The two fields are assigned only when a "dbname" key exists;
     * otherwise they keep their current values.
     */
    private void getValuseFromSharedPrfs() {
        SharedPreferences pref = getSharedPreferences(
                "MyPrefs", MODE_PRIVATE);
        if (pref.contains("dbname")) {
            Db_Name = pref.getString("dbname", "");
            User_name = pref.getString("username", "");
        }
    }

    /**
     * Builds a full-width detail dialog for the entry at position and decides which of edit,
     * delete and claim appear. Visibility is set in layers: first approval status and the submit
     * flag, then the rules for head ids -1 and -2, then is_claim last. Any later layer can hide a
     * button an earlier layer showed.
     */
    protected void openpopup(final int position){
        final Dialog dialog = new Dialog(Expense_for_date.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_exp_particular_detail);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        TextView head = dialog.findViewById(R.id.headpopup);
        TextView date = dialog.findViewById(R.id.datepopup);
        TextView amt = dialog.findViewById(R.id.amtpopup);
        TextView remark = dialog.findViewById(R.id.remarkpopup);
        LinearLayout from_lay = dialog.findViewById(R.id.from_lay);
        LinearLayout to_lay = dialog.findViewById(R.id.to_lay);
        TextView statusdesc = dialog.findViewById(R.id.Statusid);
        TextView to = dialog.findViewById(R.id.topopup);
        TextView from = dialog.findViewById(R.id.frompopup);
        TextView claim_remark = dialog.findViewById(R.id.claimremarkpopup);
        TextView admin_remark = dialog.findViewById(R.id.adminremarkpopup);
        TextView discrepency = dialog.findViewById(R.id.discrepency);
        LinearLayout claim_reason_lay = dialog.findViewById(R.id.claimReason_lay);
        LinearLayout admin_remark_lay = dialog.findViewById(R.id.adminRemark_lay);
        LinearLayout claim_diffr_lay = dialog.findViewById(R.id.claimDiscrepancy_lay);
        // Both remark rows start hidden. Regular heads reveal only the admin remark, while head
        // ids -1 and -2 reveal both rows further down.
        claim_reason_lay.setVisibility(View.GONE);
        admin_remark_lay.setVisibility(View.GONE);


        Button delete = dialog.findViewById(R.id.delete);
        Button claim = dialog.findViewById(R.id.claim);
        Button edit = dialog.findViewById(R.id.edit);
        LinearLayout imgview_layout = dialog.findViewById(R.id.imgview_lay);
        head.setText(": "+arrayList.get(position).getHead());
        // The discrepancy row appears only for a message that is non-null, non-empty and not "0".
        if(arrayList.get(position).getMsg()!=null && !arrayList.get(position).getMsg().equalsIgnoreCase("0") && !arrayList.get(position).getMsg().equalsIgnoreCase("")){
            claim_diffr_lay.setVisibility(View.VISIBLE);
            discrepency.setText(": " + arrayList.get(position).getMsg());
        }else{
            claim_diffr_lay.setVisibility(View.GONE);
        }

        // Regular expense heads; TA (-1) and DA (-2) are handled in the else branch
        if( !(arrayList.get(position).getHead_id().equalsIgnoreCase("-1")) &&  !(arrayList.get(position).getHead_id().equalsIgnoreCase("-2")) ) {
            // For regular heads the admin remark falls back to "NA" when it is null or empty.
            admin_remark_lay.setVisibility(View.VISIBLE);
            if(arrayList.get(position).getAdmin_remark()!=null && !arrayList.get(position).getAdmin_remark().equalsIgnoreCase("")){
                admin_remark.setText(" :"+arrayList.get(position).getAdmin_remark());
            }else{
                admin_remark.setText(" :NA");
            }
            // The first check sets the status text from is_approved. The second check hides the
            // buttons again when the half is already submitted, so an unapproved expense in a
            // submitted half still reads UnApproved but has no edit or delete button.
            if(arrayList.get(position).getIs_app().equalsIgnoreCase("1")){
                statusdesc.setText(": Approved");
                edit.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
                claim.setVisibility(View.GONE);

            }
            else
            {
                edit.setVisibility(View.VISIBLE);
                delete.setVisibility(View.VISIBLE);
                statusdesc.setText(": UnApproved");

            }
            if(arrayList.get(position).getIs_app().equalsIgnoreCase("1") || is_data_submitted==1){
                edit.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
                claim.setVisibility(View.GONE);

            }
            else
            {

                edit.setVisibility(View.VISIBLE);
                delete.setVisibility(View.VISIBLE);
                statusdesc.setText(": UnApproved");

            }

        }
        else  {
            // For TA and DA the claim button is the action offered. It is hidden again when the
            // entry is approved or the half is submitted, using the same two checks as regular
            // heads.
            claim.setVisibility(View.VISIBLE);
            if(arrayList.get(position).getIs_app().equalsIgnoreCase("1")){
                statusdesc.setText(": Approved");
                edit.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
                claim.setVisibility(View.GONE);

            }
            else
            {
                claim.setVisibility(View.VISIBLE);
                statusdesc.setText(": UnApproved");

            }
            if(arrayList.get(position).getIs_app().equalsIgnoreCase("1") || is_data_submitted==1){
                edit.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
                claim.setVisibility(View.GONE);

            }
            else
            {
                claim.setVisibility(View.VISIBLE);
                statusdesc.setText(": UnApproved");

            }


        }


        // Head -1 also shows its from and to locations and never offers delete. The claim reason
        // and admin remark are each replaced by "NA" when null or empty, overriding the direct
        // assignments just above.
        if(arrayList.get(position).getHead_id().equalsIgnoreCase("-1")){
            to_lay.setVisibility(View.VISIBLE);
            from_lay.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
            from.setText(": "+arrayList.get(position).getStart_loc());
            to.setText(": "+arrayList.get(position).getEnd_loc());
            claim_reason_lay.setVisibility(View.VISIBLE);
            admin_remark_lay.setVisibility(View.VISIBLE);
            claim_remark.setText(" :"+arrayList.get(position).getClaim_reason());
            admin_remark.setText(" :"+arrayList.get(position).getAdmin_remark());
            if(arrayList.get(position).getClaim_reason()!=null && !arrayList.get(position).getClaim_reason().equalsIgnoreCase("")){
                claim_remark.setText(" :"+arrayList.get(position).getClaim_reason());
            }else{
                claim_remark.setText(" :NA");
            }
            if(arrayList.get(position).getAdmin_remark()!=null && !arrayList.get(position).getAdmin_remark().equalsIgnoreCase("")){
                admin_remark.setText(" :"+arrayList.get(position).getAdmin_remark());
            }else{
                admin_remark.setText(" :NA");
            }


        }

        // Head -2 gets the same remark handling and delete hiding as head -1, without the location
        // rows.
        if(arrayList.get(position).getHead_id().equalsIgnoreCase("-2")){
            delete.setVisibility(View.GONE);
            claim_reason_lay.setVisibility(View.VISIBLE);
            admin_remark_lay.setVisibility(View.VISIBLE);
            if(arrayList.get(position).getClaim_reason()!=null && !arrayList.get(position).getClaim_reason().equalsIgnoreCase("")){
                claim_remark.setText(" :"+arrayList.get(position).getClaim_reason());
            }else{
                claim_remark.setText(" :NA");
            }
            if(arrayList.get(position).getAdmin_remark()!=null && !arrayList.get(position).getAdmin_remark().equalsIgnoreCase("")){
                admin_remark.setText(" :"+arrayList.get(position).getAdmin_remark());
            }else{
                admin_remark.setText(" :NA");
            }

        }


        // The entry's date is shown as dd-MM-yyyy. If parsing fails, the field keeps whatever the
        // layout gave it.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
        String output=null;
        try {
            String oldDateString =arrayList.get(position).getDate();
            Date d =inputFormat.parse(oldDateString);
            output = outputFormat.format(d);
            date.setText(": "+output);
        } catch (Exception e) {
            e.printStackTrace();
        }
        amt.setText(": "+arrayList.get(position).getAmount());
        remark.setText(": "+arrayList.get(position).getRemark());
        // "0" is the marker getExpese stores when no attachment joined. Any other value is split
        // on commas, and each entry gets its own thumbnail, so "a,b" adds two image views.
        if(arrayList.get(position).getFile_path()!=null && !arrayList.get(position).getFile_path().equalsIgnoreCase("0")) {

            String[] file_path = arrayList.get(position).getFile_path().split(",");
            for (int i = 0; i < file_path.length; i++) {
                addImageToLayouts(imgview_layout, file_path[i]);

            }

        }
        Button ok = dialog.findViewById(R.id.btnOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean status=ConnectionDetector.checkNetworkStatus(Expense_for_date.this);

                // A non-empty server id means the expense exists on the server. Deletion then
                // needs the network, and api_expense_status first confirms the entry is still
                // unapproved there. Without a server id the expense exists only locally.
                if(arrayList.get(position).getExpense_id()!=null && !arrayList.get(position).getExpense_id().equalsIgnoreCase("") ) {
                    if (status) {
                        dialog.dismiss();

                        // The thread-pool executor lets this task run alongside other AsyncTasks
                        // on API 11 and later; older devices fall back to plain execute.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new api_expense_status().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,arrayList.get(position).getExpense_id() ,String.valueOf(position));
                        } else {
                            new api_expense_status().execute(arrayList.get(position).getExpense_id() ,String.valueOf(position));
                        }

                    }
                    else
                    {
                        Toast.makeText(Expense_for_date.this, "Please connect your internet to continue to delete expense", Toast.LENGTH_SHORT).show();
                    }

                }
                else{
                    // Removes the local expense, its attachment rows and its pending 'exp_add'
                    // change-log entry, all matched by the local row id. It then reloads so the
                    // list, totals and row positions match the database again.
                    DataBaseHelper dataBaseHelper= new DataBaseHelper(Expense_for_date.this);
                    SQLiteDatabase sdb = dataBaseHelper.getWritableDatabase();
                    sdb.delete("expense", "id='" + arrayList.get(position).getRow_id() + "'", null);
                    sdb.close();
                    SQLiteDatabase sdb1 = dataBaseHelper.getWritableDatabase();
                    sdb1.delete("expense_attachment", "expense_id='" + arrayList.get(position).getRow_id()+ "'", null);
                    sdb1.close();
                    SQLiteDatabase sdb2 = dataBaseHelper.getWritableDatabase();
                    sdb2.delete("change_log", "Work_id='" + arrayList.get(position).getRow_id()+ "' and Action='exp_add'", null);
                    sdb2.close();
                    Toast.makeText(Expense_for_date.this, "Expense deleted", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    getExpese(date_to_fetch);

                }



            }
        });

        // Claiming needs a server id that is non-null, non-empty and not "0". Head -1 sends "TA",
        // head -2 sends "DA", and any other head sends no head extra at all.
        claim.setOnClickListener(v -> {
            dialog.cancel();
            if(arrayList.get(position).getExpense_id()!=null && !arrayList.get(position).getExpense_id().equalsIgnoreCase("")  && !arrayList.get(position).getExpense_id().equalsIgnoreCase("0") ){
                Intent ObjIntent = new Intent(Expense_for_date.this, ClaimsDrawer.class);
                ObjIntent.putExtra("date",date_to_fetch);
                if(arrayList.get(position).getHead_id().equalsIgnoreCase("-1")){
                    ObjIntent.putExtra("head","TA");
                }
                if(arrayList.get(position).getHead_id().equalsIgnoreCase("-2")){
                    ObjIntent.putExtra("head","DA");
                }
                startActivity(ObjIntent);
            }
            else
            {
                // An entry with no usable server id gets an explanatory alert instead of the claim
                // screen.
                AlertDialog.Builder builder2 = new AlertDialog.Builder(Expense_for_date.this);
                builder2.setMessage("Can not claim unsynced TA/DA. Please syncronize your data to claim TA/DA.");
                builder2.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder2.show();
            }

        });
        // Editing uses the same server id rule as claiming. It passes the server id, local row id,
        // date, half and "edit" mode; the list is refreshed afterwards by onRestart when this
        // screen comes back.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent ObjIntent = new Intent(Expense_for_date.this, AddExpenseDrawer.class);
                if(arrayList.get(position).getExpense_id()!=null && !arrayList.get(position).getExpense_id().equalsIgnoreCase("") && !arrayList.get(position).getExpense_id().equalsIgnoreCase("0")){

                    ObjIntent.putExtra("exp_id",arrayList.get(position).getExpense_id());
                    Log.d("Expense id row",arrayList.get(position).getExpense_id());
                    ObjIntent.putExtra("date", date_to_fetch);
                    ObjIntent.putExtra("exp_id_row",arrayList.get(position).getRow_id());
                    ObjIntent.putExtra("mode", "edit");
                    ObjIntent.putExtra("half", half);
                    startActivityForResult(ObjIntent, 1);
                }
                else{
                    Log.d("Expense id row",""+arrayList.get(position).getExpense_id());
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(Expense_for_date.this);
                    builder2.setMessage("Can not edit unsynced expense. Please syncronize your data to edit expense.");
                    builder2.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder2.show();
                }

            }
        });




        // Applied last, so an entry whose is_claim is 0 never gets edit, claim or delete, whatever
        // the approval and submit checks decided.
        if(arrayList.get(position).getIs_claim()==0){
            edit.setVisibility(View.GONE);
            claim.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back key.
            case android.R.id.home:
                Expense_for_date.this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Adds one thumbnail for an attachment path or URL to the popup. The path is stored in the
     * image's content description so the click handler can read it back and pass it to Zoom_img as
     * "path".
     */
    private void addImageToLayouts(LinearLayout linearLayout, String image) {
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.view_images, null);

        final ImageView imageView = view.findViewById(R.id.img);
        imageView.setContentDescription(image);

        final ProgressBar progressBar = view.findViewById(R.id.progressBar);

        // thumbnail(0.5f) shows a half-resolution preview while the full image loads, and
        // DiskCacheStrategy.ALL caches both the source and the resized result.
        Glide.with(Expense_for_date.this).
                load("" + image).
                thumbnail(0.5f).
                diskCacheStrategy(DiskCacheStrategy.ALL).
                listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure only the spinner is hidden; returning false lets Glide
                        // continue with its normal failure handling for the target.
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The image view is made visible only when a resource actually arrives;
                        // returning false lets Glide still place it into the view.
                        if (progressBar != null){
                            progressBar.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);

                        }

                        return false;
                    }
                }).
                into(imageView);

        // The row is added at once, so its spinner shows until Glide reports success or failure.
        linearLayout.addView(view);

        imageView.setOnClickListener(view1 -> {
            Intent intent = new Intent(Expense_for_date.this, Zoom_img.class);
            intent.putExtra("path",imageView.getContentDescription());
            startActivity(intent);
        });
    }

    /**
     * Rebuilds arrayList and both totals from the local database for one date, then refreshes the
     * submit flags and swaps in a new adapter and new total texts. Every reload path in the
     * activity goes through here.
     */
    private void getExpese(String date){

        arrayList= new ArrayList<>();
        amt_unapproved=amt_approved=0F;

        DataBaseHelper dataBaseHelper =  new DataBaseHelper(Expense_for_date.this);
        SQLiteDatabase sdb = dataBaseHelper.getReadableDatabase();
        // The LEFT JOINs keep expenses that have no attachment or head row. IFNULL turns a missing
        // file_path into 0 and a missing is_claim into 1, so claiming is allowed by default. An
        // expense with several attachment rows comes back once per attachment row.
        String qury="SELECT e.*,IFNULL(ea.file_path ,0) as file_path , IFNULL(hd.is_claim,1) as is_claim From expense e  LEFT JOIN expense_attachment  ea on e.id=ea.expense_id  LEFT JOIN head hd on e.head_id=hd.head_id  Where date=?";
        Log.d("FetchExp",""+qury);
        Cursor cursor=sdb.rawQuery(qury,new String[]{date});
        if(cursor.moveToFirst())
        {
            do {
                String head = cursor.getString(cursor.getColumnIndex("head"));
                String head_id = cursor.getString(cursor.getColumnIndex("head_id"));
                String date_1 = cursor.getString(cursor.getColumnIndex("date"));
                String amt = cursor.getString(cursor.getColumnIndex("amount"));
                String isapp = cursor.getString(cursor.getColumnIndex("is_approved"));
                String server_id = cursor.getString(cursor.getColumnIndex("expense_id_server"));
                String row_id = cursor.getString(cursor.getColumnIndex("id"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));
                String s_loc = cursor.getString(cursor.getColumnIndex("start_loc"));
                String e_loc = cursor.getString(cursor.getColumnIndex("end_loc"));
                String msg = cursor.getString(cursor.getColumnIndex("discrepancy"));
                String amtforclaim = cursor.getString(cursor.getColumnIndex("updated_amt_TA"));
                String is_claimed = cursor.getString(cursor.getColumnIndex("is_claimed"));
                String claim_reason = cursor.getString(cursor.getColumnIndex("claim_reason"));
                String admin_remark = cursor.getString(cursor.getColumnIndex("admin_remark"));
                String is_claim = cursor.getString(cursor.getColumnIndex("is_claim"));
                // Turns an empty or literal "null" is_claim into "0" so the Integer.parseInt below
                // always receives digits in these cases.
                if(is_claim==null||is_claim.equals("null")||is_claim.equals("")){
                    is_claim="0";
                }
                String file_path = cursor.getString(cursor.getColumnIndex("file_path"));
                // An empty path is treated like no attachment, using the same "0" marker that
                // openpopup and the adapter check.
                if(file_path.equalsIgnoreCase("")){
                    file_path="0"; }
                try{
                    // Only is_approved values "0" and "1" add to a total; other values are listed
                    // but not counted. After each addition the total is rounded to at most two
                    // decimals with "#.##" and English symbols, so the text always uses '.' and
                    // Float.valueOf can read it back. For example, 1.333 becomes 1.33, and adding
                    // 2 then gives 3.33.
                    if (isapp.equalsIgnoreCase("0"))
                    {
                        amt_unapproved=amt_unapproved+ Float.parseFloat(amt);
                        amt_unapproved = Float.valueOf(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(amt_unapproved));
                    }
                    else if (isapp.equalsIgnoreCase("1"))
                    {
                        amt_approved = amt_approved +Float.parseFloat(amt);
                        amt_approved = Float.valueOf(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(amt_approved));
                    }



                }
                catch (NumberFormatException e){

                }
                ExpenseTodo expense = new ExpenseTodo(
                        head,
                        amt,
                        date_1,
                        server_id,
                        head_id,
                        isapp,
                        file_path,
                        remark,
                        s_loc,
                        e_loc,
                        row_id,
                        is_claimed,
                        amtforclaim,
                        claim_reason,
                        admin_remark,
                        msg
                );
                // Kept as an int because openpopup compares it with 0 to hide every action button.
                expense.setIs_claim(Integer.parseInt(is_claim));



                arrayList.add(expense);
            }while (cursor.moveToNext());

        }
        cursor.close();
        sdb.close();

        // Flags are refreshed before the adapter is set, so the popup and the add button always
        // see the state of the current half.
        getSubmitedDataForHalf(date);
        if(arrayList.size() > 0){
            CustomAdapter cs = new CustomAdapter(Expense_for_date.this,arrayList);
            listView.setAdapter(cs);
        }
        else{
            // Placeholder adapter with a single text row; the click listener in onCreate compares
            // row text with this exact string.
            ArrayList arr = new ArrayList();
            arr.add("No records to show");
            ArrayAdapter<String>  ar = new ArrayAdapter<String>(Expense_for_date.this,android.R.layout.simple_list_item_1,arr);
            listView.setAdapter(ar);

        }
        // Totals are shown through Float string conversion, so 12.5 appears as "12.5" and no
        // currency suffix is added here.
        amt_app.setText(""+amt_approved);
        amt_unapp.setText(""+amt_unapproved);
    }

    /**
     * Sets is_data_submitted and is_data_approved for the period that contains date. The date must
     * be yyyy-MM-dd: parts[0] is the year and parts[1] the month, so a month text of "03" is read
     * by parseInt as 3.
     */
    private void getSubmitedDataForHalf(String date) {


        String[] parts = date.split("-");
        // Expenses up to October 2017 are treated as already submitted and approved
        if(Integer.parseInt(parts[0])<= 2016) {
            is_data_approved = 1;
            is_data_submitted = 1;
        }

        if((Integer.parseInt(parts[1])<= 10) & (Integer.parseInt(parts[0])== 2017)) {
            is_data_approved = 1;
            is_data_submitted = 1;
        }

        DataBaseHelper dataBaseHelper =  new DataBaseHelper(Expense_for_date.this);
        SQLiteDatabase sdb = dataBaseHelper.getReadableDatabase();
        // Half, year and month are joined into the SQL as unquoted values rather than bound
        // arguments.
        String  sr = "SELECT * from expense_submit WHERE half = "+half
                                        +" AND year = "+parts[0]
                                        +" AND month = "+parts[1];
        Cursor cursor=sdb.rawQuery(sr,null);
        // Each matching row overwrites both flags, so the last row returned wins, and a stored row
        // overrides the fixed cutoff applied above.
        if(cursor.moveToFirst()){
            do{
                Log.d("data for halh",half+"\n\n "+String.valueOf(cursor.getInt(cursor.getColumnIndex("month")))+" \n\n"+String.valueOf(cursor.getInt(cursor.getColumnIndex("year"))));

                is_data_submitted = cursor.getInt(cursor.getColumnIndex("is_submitted"));
                is_data_approved = cursor.getInt(cursor.getColumnIndex("is_approved"));
            }while (cursor.moveToNext());
        }
        else{
            // With no stored row, submission is cleared and the fixed cutoff is applied again, so
            // the older periods stay locked. The approved flag changes here only through that
            // cutoff.
            is_data_submitted = 0;

            if(Integer.parseInt(parts[0])<= 2016) {
                is_data_approved = 1;
                is_data_submitted = 1;
            }

            if((Integer.parseInt(parts[1])<= 10) & (Integer.parseInt(parts[0])== 2017)) {
                is_data_approved = 1;
                is_data_submitted = 1;
            }

        }


        cursor.close();
        sdb.close();

    }

    /**
     * Renders each ExpenseTodo as a list row. It keeps its own reference to the list it was given,
     * which is the activity's arrayList at the time the adapter was built.
     */
    class CustomAdapter extends ArrayAdapter<ExpenseTodo> {
        Activity activity;
        ArrayList<ExpenseTodo> arrayList;
        public CustomAdapter(Activity activity, ArrayList<ExpenseTodo> arrayList) {
            super(activity, R.layout.expenselist_item1, arrayList);
            this.activity = activity;
            this.arrayList = arrayList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated on every call; convertView is not reused.
            View v = activity.getLayoutInflater().inflate(R.layout.expenselist_item1, null, true);

            TextView head = v.findViewById(R.id.head);
            TextView date = v.findViewById(R.id.date);
            TextView amt = v.findViewById(R.id.amtvalue);
            ImageView img6 = v.findViewById(R.id.im6);
            ImageView headimg = v.findViewById(R.id.headimg);
            TextView claimamt = v.findViewById(R.id.Claim_amt);
            TextView claimamtvalue = v.findViewById(R.id.Claim_amtvalue);


            try {
                // The attachment icon ends up visible whenever the entry has a path other than "0"
                // or empty, and INVISIBLE (keeping its space) otherwise. Any exception here is
                // swallowed so the rest of the row still renders.
                if (!arrayList.get(position).getFile_path().equalsIgnoreCase("0") && !arrayList.get(position).getFile_path().equalsIgnoreCase("") && arrayList.get(position).getFile_path()!=null) {
                    String[] file_path_1 = arrayList.get(position).getFile_path().split(",");
                    boolean hidden = false;
                    for(int A=0;A<file_path_1.length;A++) {
                        String path_1 = file_path_1[A];
                        File f1 = new File(path_1);
                        if(f1.exists())
                        {
                            hidden = true;
                        }

                    }
                    if(hidden)
                        img6.setVisibility(View.VISIBLE);
                    else
                        img6.setVisibility(View.GONE);
                    img6.setVisibility(View.VISIBLE);
                } else {
                    img6.setVisibility(View.INVISIBLE);
                }
            }catch (Exception e){
            }
            // The amount is green only for is_approved "1"; every other value, unknown ones
            // included, shows red.
            if(arrayList.get(position).getIs_app().equalsIgnoreCase("1")){
                amt.setTextColor(getResources().getColor(R.color.phama_green));
            }
            else {
                amt.setTextColor(getResources().getColor(R.color.Red));
            }



            head.setText(arrayList.get(position).getHead());
            // The icon is chosen by the head text, ignoring case: Travelling, Photocopy, or a
            // default. For Travelling, the claimed amount row appears whenever a non-empty claimed
            // amount exists.
            if(arrayList.get(position).getHead().equalsIgnoreCase("Travelling")){
                headimg.setBackgroundResource(R.drawable.travel);
                String claim= arrayList.get(position).getClaimed_amt();
                if(claim!=null && !claim.equalsIgnoreCase("")) {
                    claimamt.setVisibility(View.VISIBLE);
                    claimamtvalue.setVisibility(View.VISIBLE);

                        claimamtvalue.setText(claim+"Rs.");

                }

            }
            else if(arrayList.get(position).getHead().equalsIgnoreCase("Photocopy"))
                headimg.setBackgroundResource(R.drawable.stationary);
            else
                headimg.setBackgroundResource(R.drawable.other);
            Log.d("Te=r","Te=r");
            try {
                // For TA, Travelling and DA the claimed amount also appears when is_claimed is set
                // to something other than empty or "0". If neither condition holds, those labels
                // keep their layout visibility.
                if (arrayList.get(position).getHead().equalsIgnoreCase("TA") || arrayList.get(position).getHead().equalsIgnoreCase("Travelling") || arrayList.get(position).getHead().equalsIgnoreCase("DA")){
                    Log.d("Te=r","Te=r");

                    String claimd= arrayList.get(position).getClaimed_amt();
                    String is_claimd= arrayList.get(position).getIs_claimed();
                    if(is_claimd!=null && !is_claimd.equalsIgnoreCase("")&& !is_claimd.equalsIgnoreCase("0") && claimd!=null && !claimd.equalsIgnoreCase("")) {
                        claimamt.setVisibility(View.VISIBLE);
                        claimamtvalue.setVisibility(View.VISIBLE);
                        Log.d("Te=r","Te=r"+claimd);
                            claimamtvalue.setText(claimd+"Rs.");


                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }


            // The raw date is set first and replaced by "Date :" plus dd-MM-yyyy when parsing
            // succeeds.
            date.setText(arrayList.get(position).getDate());
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);



            try {
                String oldDateString =arrayList.get(position).getDate();
                Date d =inputFormat.parse(oldDateString);
                String output = outputFormat.format(d);
                date.setText("Date :"+output);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The amount is shown as the stored text with a "Rs." suffix and is not reformatted.
            amt.setText(arrayList.get(position).getAmount()+"Rs.");


            return v;
        }
    }

    /**
     * Asks the server whether a synced expense is approved before it may be deleted. The returned
     * string decides the next step: "0" starts api_delete, "1" reports the expense as approved,
     * and anything else reports an error.
     */
    class api_expense_status extends AsyncTask<String,String,String>{
        ProgressDialog dialog;
        String pos,api_call;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable progress dialog blocks the screen until onPostExecute dismisses it.
            dialog = new ProgressDialog(Expense_for_date.this);
            dialog.setMessage("Please wait while we are loading your data");
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.show();


        }


        @Override
        protected String doInBackground(String... strings) {

            // pos keeps the server expense id, because api_delete needs it after this task
            // finishes.
            pos=strings[0];
            ServiceHandler serviceHandler =  new ServiceHandler();
            String URL = LoginActivity.BaseUrl+"expense/fetchexpensedetailsbyid/format/json";
            List<NameValuePair> namevaluepair = new ArrayList<>();
            namevaluepair.add(new BasicNameValuePair("dbname",Db_Name));
            namevaluepair.add(new BasicNameValuePair("key","YOUR_API_KEY"));
            namevaluepair.add(new BasicNameValuePair("expense_id",strings[0]));

            Log.d("paaaa",strings[0]);

            // Posts dbname, key and expense_id through ServiceHandler.Postdata and parses the
            // reply as JSON.
            String status= serviceHandler.Postdata(URL,namevaluepair,Expense_for_date.this);

            try {
                // Returns is_approved from the first result. "2" is returned when numResults is
                // "0", when the results array is empty, or when the JSON cannot be read.
                JSONObject jsonObject = new JSONObject(status);
                String numResults = jsonObject.getString("numResults");
                if(!numResults.equalsIgnoreCase("0"))
                {
                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                    if(jsonArray.length()>0)
                    {
                        String obj1 = jsonArray.getJSONObject(0).getString("is_approved");
                        return obj1;
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return "2";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            // Only a confirmed unapproved state leads to deletion. The network is checked again
            // before api_delete is started with the same server id.
            if(s.equalsIgnoreCase("0"))
            {
                boolean status=ConnectionDetector.checkNetworkStatus(Expense_for_date.this);

                if(status){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new api_delete().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,pos);
                    } else {
                        new api_delete().execute(pos);
                    }}
                else
                {
                    Toast.makeText(Expense_for_date.this, "Please connect your internet to continue to delete expense", Toast.LENGTH_SHORT).show();
                }
            }
            else if(s.equalsIgnoreCase("1"))
            {
                Toast.makeText(Expense_for_date.this, "Can not edit,Expense already approved", Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(Expense_for_date.this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Deletes an expense on the server by its server id. Local rows are removed only when the
     * reply text equals "successfully deleted", ignoring case.
     */
    class api_delete extends AsyncTask<String, String, String>
    {
        ProgressDialog dialog;
        String pos;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(Expense_for_date.this);
            dialog.setMessage("Please wait while we are loading your data");
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            ServiceHandler serviceHandler = new ServiceHandler();
            String URL = LoginActivity.BaseUrl + "expense/expensedeletebyId/format/json";
            List<NameValuePair> namevaluepair = new ArrayList<>();
            namevaluepair.add(new BasicNameValuePair("dbname", Db_Name));
            namevaluepair.add(new BasicNameValuePair("key", "YOUR_API_KEY"));
            namevaluepair.add(new BasicNameValuePair("id", strings[0]));
            pos=strings[0];
            // Postdata_old's raw reply string is returned as is and compared as text in
            // onPostExecute.
            return serviceHandler.Postdata_old(URL, namevaluepair, Expense_for_date.this);


        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s.equalsIgnoreCase("successfully deleted")) {
                dialog.dismiss();
                DataBaseHelper dataBaseHelper = new DataBaseHelper(Expense_for_date.this);
                SQLiteDatabase sdb = dataBaseHelper.getWritableDatabase();
                // Attachments must be deleted first, because the subquery finds their local
                // expense ids through expense rows with this server id. If the expense rows went
                // first, the subquery would match nothing and the attachment rows would remain.
                sdb.delete("expense_attachment", "expense_id IN (SELECT id FROM expense WHERE expense_id_server=?)", new String[]{pos});
                sdb.delete("expense", "expense_id_server='" + pos + "'", null);
                sdb.close();
                Toast.makeText(Expense_for_date.this, "Expense deleted", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                // Reloads so the deleted entry, its totals and the row positions disappear
                // together.
                getExpese(date_to_fetch);
            }
            else{
                // Any other reply leaves the local rows untouched and only shows an error toast.
                dialog.dismiss();
                Toast.makeText(Expense_for_date.this, "Expense not deleted ,something went wrong ", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reloads whenever the activity comes back from another screen, such as add, edit, claim or
     * zoom, so changes saved there show up here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getExpese(date_to_fetch);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
