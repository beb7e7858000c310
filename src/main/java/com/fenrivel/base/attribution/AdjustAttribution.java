/*
 * Forwards the current Adjust attribution to DeltaDNA. sendDeltaAttributionRequest returns early
 * unless Adjust is enabled and App.adjustAttributionChanged is set. It then builds attribution
 * params, wraps them in an adjustAttribution event with the current user's analytics session and
 * user IDs, and posts it through DeltaEventRequest. It reads the changed flag but does not reset
 * it.
 */
package com.fenrivel.base.attribution;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.fenrivel.base.App;
import com.fenrivel.base.analytics.deltadna.DeltaEvent;
import com.fenrivel.base.analytics.deltadna.DeltaEventName;
import com.fenrivel.base.analytics.deltadna.DeltaEventRequest;
import com.fenrivel.base.analytics.deltadna.DeltaEventRequestMethod;
import com.fenrivel.base.analytics.deltadna.params.DeltaEventAdjustAttributionParams;
import com.fenrivel.base.models.users.CurrentUser;
import com.fenrivel.utils.console.Console;

public class AdjustAttribution {

    private static final String TAG = "AdjustAttribution";

    public static void sendDeltaAttributionRequest(Context context){

        // Check if Adjust is enabled
        if(!Adjust.isEnabled()){
            Console.log(TAG,"Adjust not enabled");
            return;
        }

        // Skip if the attribution did not change
        if(!App.adjustAttributionChanged){
            Console.log(TAG,"Attribution did not change! Skipping DeltaDNA attribution request!");
            return;
        }

        // Create new event
        DeltaEventAdjustAttributionParams deltaEventParams = new DeltaEventAdjustAttributionParams(
                Adjust.getAttribution().network,
                null,
                Adjust.getAttribution().adgroup,
                Adjust.getAttribution().campaign,
                Adjust.getAttribution().creative,
                Adjust.getAttribution().network,
                Adjust.getAttribution().trackerName,
                Adjust.getAttribution().trackerToken,
                null
        );

        // Timestamp and UUID are null and so omitted from the event JSON; session and user IDs
        // come from CurrentUser.shared.
        DeltaEvent deltaAdjustAttributionEvent = new DeltaEvent(
                DeltaEventName.adjustAttribution,
                deltaEventParams,
                null,
                null,
                CurrentUser.shared.data.analytics.sessionId,
                CurrentUser.shared.data.analytics.userId
        );

        // Send to collector
        new DeltaEventRequest().send(
                context,
                DeltaEventRequestMethod.POST,
                deltaAdjustAttributionEvent
        );

    }

}
