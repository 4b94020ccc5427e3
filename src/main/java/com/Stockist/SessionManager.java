package com.Stockist;

import android.content.Context;

/** Reads the signed-in session's values from MyPrefs. */
public class SessionManager {
    public static String getValue(Context context, String key) {
        return context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString(key, "");
    }
}
