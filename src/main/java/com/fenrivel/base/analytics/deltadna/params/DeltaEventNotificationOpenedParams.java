/*
 * Builds DeltaDNA params for an opened notification: the constructor stores the campaign ID and
 * createObject writes it, with the platform tag, into the inherited paramsObject.
 */
package com.fenrivel.base.analytics.deltadna.params;

import com.fenrivel.base.analytics.deltadna.DeltaEventParams;
import com.fenrivel.base.analytics.deltadna.DeltaEventPlatform;
import com.fenrivel.utils.console.Console;

public class DeltaEventNotificationOpenedParams extends DeltaEventParams {

    private final String TAG = "DeltaEventNotificationServicesParams";

    // Campaign ID of the opened notification
    private int campaignId;

    public DeltaEventNotificationOpenedParams(int campaignId){
        super();
        this.campaignId = campaignId;
        createObject();
    }

    private void createObject(){
        try{

            paramsObject.put("platform", DeltaEventPlatform.ANDROID_MOBILE);
            // campaignId is an int, so it is stored as a JSON number, and zero is written as 0
            // rather than skipped.
            paramsObject.put("campaignId",campaignId);

        }
        catch(Exception error){
            Console.log(TAG,"Failed to create JSON object!");
            Console.log(TAG,error.getMessage());
        }
    }
}
