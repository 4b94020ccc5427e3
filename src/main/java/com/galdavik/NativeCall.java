package com.galdavik;

/**
 * Stand-in for the native library that held the attachment address: a plain Java class that
 * gives the server stand-in's address (stubs/), where expense attachments are served.
 */
public class NativeCall {
    public static String getFileURL() {
        return LoginActivity.BaseUrl + "files/";
    }
}
