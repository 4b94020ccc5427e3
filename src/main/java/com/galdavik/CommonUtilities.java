package com.galdavik;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

    /**
     * These are public, mutable and static, so they are shared by the whole process.
     */
    public static int count_of_doctor=0, a = 0, b = 0, d = 0;
    public static int pendingCount, totalCount, unreadCount;
    static int count_visit_add=0;

    // give your server registration url here
    static final String SERVER_URL = LoginActivity.BaseUrl+"notification/insertPushNotiDetail/key/YOUR_API_KEY";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "PushNotification Log";

    public static final String DISPLAY_MESSAGE_ACTION = "com.galdavik.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // Receivers registered for DISPLAY_MESSAGE_ACTION read the text from the EXTRA_MESSAGE
        // extra.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
