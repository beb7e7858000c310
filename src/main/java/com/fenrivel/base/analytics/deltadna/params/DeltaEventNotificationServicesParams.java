/*
 * Builds DeltaDNA params carrying a notification registration ID: the constructor stores it and
 * createObject writes it, with the platform tag, into the inherited paramsObject.
 */
package com.fenrivel.base.analytics.deltadna.params;

import com.fenrivel.base.analytics.deltadna.DeltaEventParams;
import com.fenrivel.base.analytics.deltadna.DeltaEventPlatform;
import com.fenrivel.utils.console.Console;

public class DeltaEventNotificationServicesParams  extends DeltaEventParams {

    private final String TAG = "DeltaEventNotificationServicesParams";

    // Notification registration ID
    private String androidRegistrationID;

    public DeltaEventNotificationServicesParams(String androidRegistrationID){
        super();
        this.androidRegistrationID = androidRegistrationID;
        createObject();
    }

    private void createObject(){
        try{

            paramsObject.put("platform", DeltaEventPlatform.ANDROID_MOBILE);
            // There is no null check here; with Android's JSONObject a null ID removes the key, so
            // the params then hold only platform.
            paramsObject.put("androidRegistrationID",androidRegistrationID);

        }
        catch(Exception error){
            Console.log(TAG,"Failed to create JSON object!");
            Console.log(TAG,error.getMessage());
        }
    }
}
