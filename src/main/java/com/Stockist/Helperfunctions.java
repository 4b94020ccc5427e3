/*
 * Lets Stockist screens show an OK alert by passing the call unchanged to
 * DataBaseHelper.open_alert_dialog.
 */
package com.Stockist;

import android.content.Context;

import com.galdavik.DataBaseHelper;

public class Helperfunctions {
    public static void open_alert_dialog(Context context, String title, String message) {
        DataBaseHelper.open_alert_dialog(context, title, message);
    }
}
