/*
 * Sends one form-encoded POST and returns the reply as a string. Postdata builds the body, opens
 * the connection with fixed timeouts, writes the body, then reads whichever stream the status code
 * selects. Any exception along the way is logged and turned into an empty string, so callers get
 * text back instead of an exception. Postdata_old runs the same request.
 */
package com.galdavik;

import android.content.Context;
import android.util.Log;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Posts form fields to the server and returns the reply body as text, or "" when the request
 * fails, so callers can log and compare it.
 */
public class ServiceHandler {

    public String Postdata(String url, List<NameValuePair> params, Context context) {
        try {
            StringBuilder form = new StringBuilder();
            for (NameValuePair pair : params) {
                // Pairs are joined with '&' and a null value is sent empty: name=a and note=null
                // give "name=a&note=", with each part URL-encoded.
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // A status of 400 or above is read from the error stream, so the server's error text
            // comes back as the result. getErrorStream can give null, and then the body is empty.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
                in.close();
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.d("ServiceHandler", "" + e);
            return "";
        }
    }

    public String Postdata_old(String url, List<NameValuePair> params, Context context) {
        return Postdata(url, params, context);
    }
}
