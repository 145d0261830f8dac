/*
 * Runs in three AsyncTask steps. onPreExecute may show an indeterminate dialog on the UI thread.
 * doInBackground opens the connection, sends the headers, reads the body and parses it.
 * onPostExecute closes the dialog and calls the listener. A malformed header, a non-2xx status and
 * a body that is not a JSON object all end in the same null result.
 */
package com.bralatia.junio.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * GETs a url in the background and hands its body, as a JSONObject, to the listener on the main
 * thread; null on any failure. Headers are "Name: value" lines.
 */
public class HttpGetTask extends AsyncTask<Void, Void, JSONObject> {

    public interface OnTaskCompleted {
        void onTaskCompleted(JSONObject jsonObject);
    }

    private final OnTaskCompleted listener;
    private final Context context;
    private final String url;
    private final List<String> headers;
    private final boolean showProgress;
    private ProgressDialog progressDialog;

    public HttpGetTask(OnTaskCompleted listener, Context context, String url, List<String> headers, boolean showProgress) {
        this.listener = listener;
        this.context = context;
        this.url = url;
        this.headers = headers;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        // The dialog appears only for an Activity that is not finishing, because a dialog needs a
        // window. Any other context runs with no dialog.
        if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = ProgressDialog.show(context, null, "…", true);
        }
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // headers must not be null. A null list throws inside the try, and the task then
            // yields null.
            for (String header : headers) {
                // Splits at the first colon and trims both sides, so "Accept: text/plain" sets
                // Accept to "text/plain". A line with no colon gives -1, substring throws, and the
                // whole request yields null.
                int colon = header.indexOf(':');
                connection.setRequestProperty(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
            }
            // Integer division keeps only the status class. 204/100 is 2 and passes, while 301 or
            // 404 give 3 or 4 and return before the body is read.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = input.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            input.close();
            // Decodes as UTF-8 whatever the server declares. An empty body or a JSON array makes
            // the JSONObject constructor throw, which the catch turns into null.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        // isShowing skips a dialog that has already been closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The listener is called even with null, so it has to handle failure itself.
        listener.onTaskCompleted(jsonObject);
    }
}
