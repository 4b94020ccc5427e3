package com.adapter;

import android.content.Context;
import android.os.AsyncTask;

import com.galdavik.ServiceHandler;

import org.apache.http.NameValuePair;

import java.util.List;

/** Posts the fields in the background and hands the reply and its code to the caller on the main thread. */
public class AsyncCalls extends AsyncTask<Void, Void, String> {
    private final List<NameValuePair> params;
    private final String url;
    private final Context context;
    private ApiCallInterface callback;
    private final int code;

    public AsyncCalls(List<NameValuePair> params, String url, Context context, ApiCallInterface callback, int code) {
        this.params = params;
        this.url = url;
        this.context = context;
        this.callback = callback;
        this.code = code;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return new ServiceHandler().Postdata(url, params, context);
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            callback.OnTaskComplete(result, code);
        }
    }

    /** After this, no reply is delivered. */
    public void cancelTask() {
        callback = null;
    }
}
