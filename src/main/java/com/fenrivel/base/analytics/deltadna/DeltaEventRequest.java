/*
 * Sends one DeltaEvent to the DeltaDNA collector. The URL is the collect base from AppSettings
 * with the environment key string resource appended, and the body is the event's JSON text. The
 * callback only logs whether the call succeeded, and nothing is reported back to the caller.
 */
package com.fenrivel.base.analytics.deltadna;

import android.content.Context;

import com.fenrivel.base.R;
import com.fenrivel.utils.console.Console;
import com.fenrivel.utils.helpers.AppSettings;
import com.fenrivel.utils.network.Request;

import java.net.HttpURLConnection;

public class DeltaEventRequest {

    private final String TAG = "DeltaEventRequest";

    public DeltaEventRequest(){
        // Do nothing
    }

    public void send(Context context, DeltaEventRequestMethod method, DeltaEvent event){

        String url = AppSettings.INSTANCE.getDeltaCollect();
        String envKey = context.getResources().getString(R.string.DELTADNA_ENV_KEY);
        String fullURL = url.concat(envKey);
        Console.log(TAG,"Sending request to DeltaDNA: "+event.getDeltaEventName());

        // Create request
        Request request = new Request(
                method.toString(),
                fullURL,
                event.toJSON().toString(),
                (statusCode, response, error) -> {

                    try{
                        // Only 200 and 204 count as success; every other status is logged as a
                        // failure.
                        if(statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_NO_CONTENT){
                            Console.log(TAG,"DeltaDNA request was successful: "+event.getDeltaEventName());
                        }else{
                            Console.log(TAG,"DeltaDNA request failed: "+event.getDeltaEventName());
                        }
                    }
                    catch(Exception err){
                        err.printStackTrace();
                    }

                }
        );

        request.execute();
    }

}
