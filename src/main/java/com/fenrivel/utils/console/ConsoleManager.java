/*
 * Turns a JSON array of day strings into one ConsoleUploadRequest per day, which posts that day's
 * log file to the upload endpoint using the stored auth token. Each reply's status code and body
 * are written back through Console.log.
 */
package com.fenrivel.utils.console;

import android.content.Context;

import com.fenrivel.utils.device.UserPrefs;

import org.json.JSONArray;
import org.json.JSONException;

public class ConsoleManager {

    /**
     * TAG
     */
    public static String TAG = "ConsoleManager";

    private Context mContext;
    private UserPrefs preferences;

    public ConsoleManager(Context context) {
        this.mContext = context;
        this.preferences = new UserPrefs( this.mContext );
    }

    public void handleLogs(Object data) {

        // Create JSON array to process
        JSONArray logDates;

        try {

            // Every element is read into the array before any upload starts, so malformed JSON or
            // a bad element throws JSONException and sends nothing; an empty array also sends
            // nothing.
            logDates = new JSONArray(data.toString());

            // Create list for holding the dates of the logs in JSONArray
            String[] dates = new String[logDates.length()];

            for( int i=0; i < logDates.length(); i++ ){

                dates[i] = logDates.getString( i );

            }

            this.sendLogs( dates );

        } catch (JSONException e) {

            e.printStackTrace();

        }

    }

    public void sendLogs( String[] dates ) {

        if( dates.length > 0 ) {

            // Each date gets its own request and callback, so uploads run independently and one
            // failing does not stop the others.
            for( String date : dates ) {

                // Create request object with callback method
                ConsoleUploadRequest request = new ConsoleUploadRequest( ( responseCode, response, error ) -> {

                    // A failed request may report no code and no body, so each part is logged only
                    // when present.
                    if( responseCode != null )
                        Console.log( TAG, "RESPONSE CODE: " + String.valueOf( responseCode ) );

                    if( response != null )
                        Console.log( TAG, "RESPONSE RESULT: " + response );

                }, date, this.preferences.getAuthToken(), this.mContext );

                // Execute request
                request.execute( );

            }

        }

    }

}
