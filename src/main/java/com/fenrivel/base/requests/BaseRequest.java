/*
 * Runs one HTTP request off the main thread and hands the outcome to the delegate on the main
 * thread. The constructor fixes the method, the parameters and the full URL. doInBackground puts
 * GET parameters in the URL or writes POST parameters as a form body, then reads the whole
 * response. onPostExecute passes the status, the body and any caught IOException to
 * IRequest.callback. Subclasses only choose the method and the endpoint.
 */
package com.fenrivel.base.requests;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.Nullable;

import com.fenrivel.base.models.users.CurrentUser;
import com.fenrivel.utils.device.UserPrefs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseRequest extends AsyncTask<Void, Void, String> {

    private String API_URL = null;
    private String REQUEST_URL = null;
    private String METHOD = null;
    private Uri.Builder PARAMS = null;
    private IRequest delegate = null;
    /**
     * Stays null if the request fails before a status is read, so the callback can receive a null
     * code.
     */
    private Integer responseCode = null;
    private Exception error = null;
    private UserPrefs userPrefs;

    public BaseRequest(String method, String endpoint, @Nullable Uri.Builder params, IRequest delegate, Context context) {

        METHOD = method;
        PARAMS = params;
        this.delegate = delegate;
        // With a null context no preferences are read and REQUEST_URL stays null.
        if (context != null) {
            userPrefs = new UserPrefs(context);
            API_URL = userPrefs.getApiURL();
            // Plain concatenation: the endpoint is joined to the stored base URL with no separator
            // added.
            REQUEST_URL = API_URL + endpoint;
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpURLConnection httpUrlConnection = null;

        BufferedReader reader = null;

        try {

            // Only GET puts parameters in the URL, and methods other than GET and POST send no
            // parameters at all.
            if (METHOD.equals("GET") && PARAMS != null) {
                String params = PARAMS.build().getEncodedQuery();
                REQUEST_URL += "?" + params;

                Log.d("REQUEST", REQUEST_URL);
            }

            URL url = new URL(REQUEST_URL);

            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setRequestMethod(METHOD);

            httpUrlConnection.setRequestProperty("Authorization", CurrentUser.shared.token);
            httpUrlConnection.setDoInput(true);

            if (METHOD.equals("POST")) {
                httpUrlConnection.setDoOutput(true);

                if (PARAMS != null) {
                    // Parameters are sent form-encoded, e.g. a=1&b=2, with every encoded backslash
                    // (%5C) removed first.
                    String params = PARAMS.build().getEncodedQuery().replace("%5C", "");
                    OutputStream os = httpUrlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(params);
                    writer.flush();
                    writer.close();
                    os.close();
                }
            }

            // getResponseCode opens the connection and sends the request if that has not happened
            // yet, then blocks until the status line arrives.
            responseCode = httpUrlConnection.getResponseCode();

            httpUrlConnection.connect();

            InputStream inputStream;

            // Any status other than 200, including other 2xx codes, is read from the error stream.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = httpUrlConnection.getInputStream();
            } else {
                inputStream = httpUrlConnection.getErrorStream();
            }

            StringBuffer buffer = new StringBuffer();

            // The error stream can be null, e.g. when the reply has no body, and the callback then
            // gets null data.
            if (inputStream == null) {
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with \n, so the result always ends with a newline, whatever
                // line endings the server used.
                buffer.append(line + "\n");
            }

            // An empty body is reported as null, not as an empty string.
            if (buffer.length() == 0) {
                return null;
            }

            return buffer.toString();

        } catch (IOException e) {
            // Only IOExceptions are caught here; the exception is kept for the callback and the
            // data becomes null.
            error = e;
            Log.e("Request", "Error", e);

            return null;
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    Log.e("Request", "Error closing stream", e);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String data) {
        super.onPostExecute(data);

        delegate.callback(responseCode, data, error);
    }

}
