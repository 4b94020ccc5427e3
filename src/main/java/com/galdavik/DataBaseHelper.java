/*
 * Creates the app's SQLite schema the first time galdavik.db is opened, and offers static helpers
 * that screens call without an instance. The helpers are an OK-only alert, a conversion from
 * yyyy-MM-dd to dd MMM yyyy, and a toolbar subtitle with today's date. All tables are created
 * together in onCreate, so each one exists from the first open.
 */
package com.galdavik;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The app's local database, and the small dialog and date helpers its screens share. */
public class DataBaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "galdavik.db";

    public DataBaseHelper(Context context) {
        // This is version 1. SQLiteOpenHelper runs onCreate only when the file does not yet exist,
        // so an edited CREATE statement does not reach a device that already has the database.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Almost every column is TEXT, so amounts, dates and many flags are stored and compared as
        // strings.
        db.execSQL("CREATE TABLE head (head_id TEXT, title TEXT, monthly_cap TEXT, is_active INTEGER, is_claim INTEGER)");
        // Only expense, change_log, conversation and chat get an autoincrement id; the other
        // tables have no primary key, so they can hold duplicate rows.
        db.execSQL("CREATE TABLE expense (id INTEGER PRIMARY KEY AUTOINCREMENT, expense_id_server TEXT, head_id TEXT,"
                + " head TEXT, date TEXT, amount TEXT, is_approved TEXT, remark TEXT, start_loc TEXT, end_loc TEXT,"
                + " discrepancy TEXT, updated_amt_TA TEXT, is_claimed TEXT, claim_reason TEXT, admin_remark TEXT)");
        db.execSQL("CREATE TABLE expense_attachment (expense_id TEXT, file_path TEXT)");
        db.execSQL("CREATE TABLE expense_submit (half INTEGER, year INTEGER, month INTEGER, is_submitted INTEGER, is_approved INTEGER)");
        db.execSQL("CREATE TABLE change_log (id INTEGER PRIMARY KEY AUTOINCREMENT, Work_id TEXT, Action TEXT, Is_Sync TEXT, dateCreated TEXT)");
        db.execSQL("CREATE TABLE conversation (id INTEGER PRIMARY KEY AUTOINCREMENT, client_id TEXT, text TEXT, date TEXT,"
                + " visit_id TEXT, email_id TEXT, color TEXT, rem_date TEXT)");
        // up_wo_id is 'no' for any row inserted without it.
        db.execSQL("CREATE TABLE Workoder_today (work_id TEXT, order_no TEXT, client_id TEXT, client_name TEXT, date TEXT,"
                + " status TEXT, start_time TEXT, zone_name TEXT, qualification TEXT, up_wo_id TEXT DEFAULT 'no', is_sync TEXT,"
                + " feddback_json TEXT, close_visit_data TEXT, checkout_time TEXT, checkout_latitude_longitude TEXT,"
                + " closed_network TEXT, closed_gps TEXT, closed_source TEXT, closed_mnc TEXT, closed_mcc TEXT, closed_lac INTEGER,"
                + " closed_cellid INTEGER, closed_source_time TEXT, closed_gps_time TEXT, closed_network_time TEXT,"
                + " is_visit_deviated INTEGER, visit_deviation_reason TEXT, call_objective_abbr TEXT, call_objective_remark TEXT,"
                + " call_objective TEXT, less_reason TEXT, is_lessreason_skipped TEXT, accompaniedby TEXT)");
        db.execSQL("CREATE TABLE Client (client_id TEXT, name TEXT, city TEXT, drug_promoted TEXT, drug_prescribed_json TEXT,"
                + " top5 TEXT, drug_frequency TEXT, doc_type TEXT, doc_type_id TEXT)");
        db.execSQL("CREATE TABLE all_mrs (emp_id TEXT, username TEXT)");
        db.execSQL("CREATE TABLE login_today_status (id_from_server TEXT, leave_status TEXT, date TEXT, leave_type TEXT)");
        // file_url and my_image default to '0' when a message is stored without them.
        db.execSQL("CREATE TABLE chat (id INTEGER PRIMARY KEY AUTOINCREMENT, from_id TEXT, to_id TEXT, message TEXT,"
                + " file_url TEXT DEFAULT '0', my_image TEXT DEFAULT '0', name_sender TEXT, date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** An alert with an OK button; an empty title shows none. */
    public static void open_alert_dialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Both a null title and an empty title leave the dialog without a title.
        if (title != null && !title.equals("")) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // The androidx AlertDialog needs a context with an AppCompat theme, normally an activity.
        builder.show();
    }

    /** Turns "2026-12-17" into the chat's day header, "17 Dec 2026"; other text is returned as it is. */
    public static String convert_date_yyyy_MM_dd(String date) {
        try {
            // Locale.ENGLISH keeps month abbreviations in English on any device. parse reads only
            // the leading date, so trailing text such as a time is ignored, and a null date comes
            // back as null through the catch.
            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
            return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(d);
        } catch (Exception e) {
            return date;
        }
    }

    /** Shows today's date and the signed-in user's name under the toolbar's title. */
    public static void setDateNameToToolbar(Toolbar toolbar, String name) {
        String today = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date());
        // The subtitle is the date, two spaces, then the name; a null name leaves only the date.
        toolbar.setSubtitle(name == null ? today : today + "  " + name);
    }
}
