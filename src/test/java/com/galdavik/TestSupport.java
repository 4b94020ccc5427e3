package com.galdavik;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import server.FieldServer;

/** What the tests share: the server stand-in, a signed-in session and rows in the app's database. */
public final class TestSupport {
    static FieldServer server;

    /** Starts the server stand-in (once) on a free loopback port and points the app at it. */
    public static FieldServer server() throws Exception {
        if (server == null) {
            server = new FieldServer(0, Paths.get("stubs", "seed.txt"));
        }
        LoginActivity.BaseUrl = "http://127.0.0.1:" + server.port() + "/";
        LoginActivity.BaseUrlIncentive = LoginActivity.BaseUrl;
        return server;
    }

    /** The preferences the sign-in (not part of this code) writes for employee E100. */
    public static Context signedIn() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("dbname", "demo").putString("username", "Asha Rao").putString("userId", "11")
                .putString("empID", "E100").putString("supervised_emp", "").putString("division_id", "1")
                .putString("customerId", "1").putInt("max_visits_default", 5).putString("Product Frequency", "Frequency")
                .commit();
        return context;
    }

    /** Inserts a row given as column, value pairs. */
    public static void insert(String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        SQLiteDatabase db = new DataBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.insert(table, null, values);
        db.close();
    }

    /** The message of the alert shown last (the app's alerts are AppCompat dialogs). */
    public static String latestAlert() {
        android.widget.TextView message = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** The server stand-in's address of its attachment bill1.png. */
    public static String attachment() {
        return NativeCall.getFileURL() + "expense/bill1.png";
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    /** Runs the main looper until the condition holds (background calls reply through it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
