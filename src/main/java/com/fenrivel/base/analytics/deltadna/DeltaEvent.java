/*
 * Holds one DeltaDNA event (its name, its params object, optional timestamp, UUID and session ID,
 * and a user ID) and turns it into JSON for DeltaEventRequest. That class posts the text of
 * toJSON() as the request body and logs getDeltaEventName() around the call.
 */
package com.fenrivel.base.analytics.deltadna;

import androidx.annotation.Nullable;

import com.fenrivel.utils.console.Console;

import org.json.JSONObject;

public class DeltaEvent {

    private final String TAG = "DeltaEvent";

    // Name
    private DeltaEventName deltaEventName;

    // Params
    private DeltaEventParams deltaEventParams;

    // Optional dna values
    private String eventTimestamp;
    private String eventUUID;
    private String sessionID;
    private String userID;

    public DeltaEvent(
            DeltaEventName deltaEventName,
            DeltaEventParams deltaEventParams,
            @Nullable String eventTimestamp,
            @Nullable String eventUUID,
            @Nullable String sessionID,
            String userID
    ){
        this.deltaEventName = deltaEventName;
        this.deltaEventParams = deltaEventParams;
        this.eventTimestamp = eventTimestamp;
        this.eventUUID = eventUUID;
        this.sessionID = sessionID;
        this.userID = userID;
    }

    DeltaEventName getDeltaEventName(){
        return deltaEventName;
    }

    /**
     * Builds the request body; if a put fails, the error is logged and the partly filled object is
     * still returned, so callers always get a JSONObject.
     */
    JSONObject toJSON(){

        JSONObject json = new JSONObject();

        try{

            json.put("eventName", deltaEventName.toString());
            // Nests the params subclass's JSONObject as an object under eventParams rather than as
            // a string.
            json.put("eventParams", deltaEventParams.paramsObject);

            // Null optional values are left out of the JSON instead of being written as null.
            if(eventTimestamp != null){
                json.put("eventTimestamp", eventTimestamp);
            }

            if(eventUUID != null){
                json.put("eventUUID", eventUUID);
            }

            if(sessionID != null){
                json.put("sessionID", sessionID);
            }

            json.put("userID", userID);

        }catch (Exception error){
            Console.log(TAG,"Failed to create JSON object!");
            Console.log(TAG,error.getMessage());
        }

        return json;

    }

}
