/*
 * Holds two static helpers. One builds the year choices from 2016 onward; the other copies today's
 * active leave from the local database into the MyPrefs preferences.
 */
package com.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdavik.DataBaseHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /** The years from 2016 through this year, as numbers. */
    public static String[] getYearArray() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // There is one slot per year, counting both ends: when the current year is two past 2016,
        // the array has three entries, starting at "2016".
        String[] years = new String[currentYear - 2016 + 1];
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(2016 + i);
        }
        return years;
    }

    /**
     * Where login_today_status holds a leave for today that is not Cancelled, stores its date
     * (LeaveCancel), id (LeaveId) and type (LeaveType) in MyPrefs.
     */
    public static void checkforLeave(Context context) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        SQLiteDatabase db = new DataBaseHelper(context).getReadableDatabase();
        // The IFNULL is needed because a NULL leave_status compared with != gives NULL, which
        // would drop the row. Mapped to '', that row counts as not cancelled.
        Cursor cursor = db.rawQuery("SELECT id_from_server, leave_type FROM login_today_status"
                + " WHERE date = ? AND IFNULL(leave_status, '') != 'Cancelled'", new String[]{today});
        // Only the first matching row is used. With no match, the three keys keep whatever values
        // they held before.
        if (cursor.moveToFirst()) {
            context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                    .putString("LeaveCancel", today)
                    .putString("LeaveId", cursor.getString(0))
                    .putString("LeaveType", cursor.getString(1))
                    .commit();
        }
        cursor.close();
        db.close();
    }
}
