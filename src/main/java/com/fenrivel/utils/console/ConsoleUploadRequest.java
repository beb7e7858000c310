/*
 * Uploads one day's log file on a background thread and reports the outcome to an IRequest
 * callback on the main thread. The constructor builds the request URL from the API URL saved in
 * UserPrefs plus the upload endpoint. doInBackground posts the text returned by Console.read(date)
 * with auth, push token and date headers, then reads the reply. onPostExecute hands the status
 * code, reply text and any I/O exception to the delegate. As an AsyncTask, each instance can be
 * executed only once.
 */
package com.fenrivel.utils.console;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenrivel.base.constants.Endpoint;
import com.fenrivel.base.requests.IRequest;
import com.fenrivel.utils.device.UserPrefs;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConsoleUploadRequest extends AsyncTask<Void, Void, String> {

    private String API_URL = null;
    private String REQUEST_URL = null;
    private String METHOD = null;
    private IRequest delegate = null;
    /**
     * Stays null when the request fails before a status is read, so the callback can receive a
     * null code.
     */
    private Integer responseCode = null;
    private Exception error = null;

    private String date;

    private UserPrefs userPrefs;
    private String authToken;

    ConsoleUploadRequest( IRequest delegate, String date, String authToken, Context context ) {

        METHOD = "POST";
        this.delegate = delegate;

        this.date = date;
        this.authToken = authToken;

        // Without a context REQUEST_URL stays null and no connection can be opened.
        if( context != null ) {

            this.userPrefs = new UserPrefs( context );
            API_URL = this.userPrefs.getApiURL( );

            REQUEST_URL = API_URL + Endpoint.CONSOLE_UPLOAD.value();

        }

    }

    @Override
    protected String doInBackground( Void... voids ) {

        HttpURLConnection conn = null;
        BufferedReader reader = null;
        StringBuffer sb = null;

        try {

            URL url = new URL( REQUEST_URL);

            // Open a connection to the current url
            conn = ( HttpURLConnection ) url.openConnection( );

            // Set request properties
            conn.setRequestMethod( METHOD );
            // The Date header carries the same day string whose log file forms the body.
            conn.setRequestProperty( "Authorization", this.authToken );
            conn.setRequestProperty( "PushToken", FirebaseInstanceId.getInstance( ).getToken( ) );
            conn.setRequestProperty( "Date", date );

            conn.setRequestProperty( "Content-Type", "application/octet-stream" );

            // Tell the request we want data returned
            conn.setDoInput( true );

            // The constructor always sets METHOD to POST, so this branch always runs.
            if( METHOD.equals( "POST" ) ) {

                // Tell the request that we're outputting data too
                conn.setDoOutput( true );

                // Open a stream which can write data to the url
                OutputStream outputStream = conn.getOutputStream( );

                // Wrap output stream in a buffered writer
                BufferedWriter bufferedWriter = new BufferedWriter( new OutputStreamWriter( outputStream, "UTF-8" ) );

                // Write the log of the given day to buffer
                bufferedWriter.write( Console.read( date ) );

                // Flushing before close pushes the whole body into the connection; the body is
                // empty when that day's file is missing or the date leads outside the files
                // folder, since Console.read returns an empty string then.
                bufferedWriter.flush( );

                bufferedWriter.close( );

                // Clear up the stream
                outputStream.close( );

            }

            // Note the response of the request
            this.responseCode = conn.getResponseCode( );

            conn.connect( );

            // Figure out which stream we should be using based on the result status
            InputStream contentStream;

            // Any status other than 200 is read from the error stream, which is null when the
            // server sends no error body; a null stream leaves sb empty.
            if ( this.responseCode == HttpURLConnection.HTTP_OK ) {

                contentStream = conn.getInputStream();

            }

            else {

                contentStream = conn.getErrorStream();

            }

            sb = new StringBuffer();

            if ( contentStream != null ) {

                reader = new BufferedReader( new InputStreamReader( contentStream ) );

                String line;

                while ( ( line = reader.readLine() ) != null ) {

                    // Every line, the last one included, ends with a newline, so a one-line reply
                    // "ok" becomes "ok\n".
                    sb.append( line + "\n" );

                }
            }

            // An empty reply, such as a 204 with no body, is reported as null rather than an empty
            // string.
            if ( sb.length() == 0 ) {

                return null;

            }

            return sb.toString();

        } catch ( IOException e ) {

            // The exception is kept for the callback and the method falls through to return null.
            this.error = e;

            Log.e( "Request", "Error", e );

        } finally {

            // The finally block also runs after the returns above, so the connection is released
            // on success and on failure.
            if ( conn != null) {

                conn.disconnect();

            }

            if ( reader != null ) {

                try {

                    reader.close( );

                } catch ( IOException e ) {

                    Log.e( "Request", "Error closing stream", e );

                }

            }

        }

        return null;
    }

    @Override
    protected void onPostExecute( String result ) {

        super.onPostExecute( result );

        // Runs on the main thread after doInBackground; result is null both on failure and on an
        // empty reply, so the delegate tells them apart through error and responseCode.
        this.delegate.callback( this.responseCode, result, this.error );

    }

}
