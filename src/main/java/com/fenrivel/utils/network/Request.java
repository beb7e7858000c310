package com.fenrivel.utils.network;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.Nullable;

import com.fenrivel.base.requests.IRequest;
import com.fenrivel.utils.console.Console;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one HTTP(S) request off the main thread and hands the status code, the body and any
 * IOException to the delegate on the main thread.
 */
@SuppressLint("StaticFieldLeak")
public class Request extends AsyncTask<Void, Void, String> {

    private final String TAG = "Request";

    private IRequest DELEGATE;
    private String METHOD;
    private String REQUEST_URL;
    private String PARAMS;
    private Integer RESPONSE_CODE;
    private Exception ERROR;


    public Request(String method, String url, @Nullable String params, IRequest delegate) {
        METHOD = method;
        REQUEST_URL = url;
        PARAMS = params;
        DELEGATE = delegate;
    }

    @Override
    protected String doInBackground(Void... voids) {

        HttpURLConnection connection = null;
        BufferedReader reader = null;

        try {
            URL url = new URL(REQUEST_URL);

            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod(METHOD);
            connection.setDoInput(true);

            if (METHOD.equals("POST")) {
                connection.setDoOutput(true);
            }

            // Only a POST writes a body: a GET has no output stream, and null params send none.
            if (connection.getDoOutput() && PARAMS != null) {
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                writer.write(PARAMS);
                writer.flush();
                writer.close();
                outputStream.close();
            }

            // Reading the status sends the request and waits for the reply.
            RESPONSE_CODE = connection.getResponseCode();

            connection.connect();

            InputStream inputStream;

            // A status of 400 or above is read from the error stream, so a server error body still
            // reaches the delegate; any other body comes from the input stream.
            if (RESPONSE_CODE >= HttpURLConnection.HTTP_BAD_REQUEST) {
                inputStream = connection.getErrorStream();
            } else {
                inputStream = connection.getInputStream();
            }

            StringBuffer buffer = new StringBuffer();
            // Bodiless replies such as 204 can give no stream, and the delegate then gets a null
            // response.
            if (inputStream == null) {
                // Nothing to do.
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;

            while ((line = reader.readLine()) != null) {
                // Line breaks become "\n", and a trailing one is always added.
                buffer.append(line + "\n");
            }

            if (buffer.length() == 0) {
                // Stream was empty.  No point in parsing.
                return null;
            }
            return buffer.toString();
        } catch (IOException error) {
            // On failure the response is null, and RESPONSE_CODE stays null if the failure came
            // before the status was read.
            ERROR = error;
            Console.log(TAG, error.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    Log.e(TAG, "Error closing stream", e);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // RESPONSE_CODE may be null here, so the delegate must not unbox it blindly.
        DELEGATE.callback(RESPONSE_CODE, response, ERROR);
    }
}
