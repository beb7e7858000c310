/*
 * Turns Adjust attribution values into DeltaDNA event params. The constructor stores the fields
 * and then createObject copies them into the inherited paramsObject. Platform and
 * acquisitionChannel are always put, while each nullable attribution field is added only when
 * non-null, so absent values are omitted from the JSON instead of appearing as null.
 */
package com.fenrivel.base.analytics.deltadna.params;

import androidx.annotation.Nullable;

import com.fenrivel.base.analytics.deltadna.DeltaEventParams;
import com.fenrivel.base.analytics.deltadna.DeltaEventPlatform;
import com.fenrivel.utils.console.Console;

public class DeltaEventAdjustAttributionParams extends DeltaEventParams {

    private final String TAG = "DeltaEventAdjustAttributionParams";

    // Raw from adjust
    private String acquisitionChannel;
    private String adjAttrActivityKind;
    private String adjAttrAdgroup;
    private String adjAttrCampaign;
    private String adjAttrCreative;
    private String adjAttrNetwork;
    private String adjAttrTrackerName;
    private String adjAttrTrackerToken;
    private String sdkVersion;

    public DeltaEventAdjustAttributionParams(
            String acquisitionChannel,
            @Nullable String adjAttrActivityKind,
            @Nullable String adjAttrAdgroup,
            @Nullable String adjAttrCampaign,
            @Nullable String adjAttrCreative,
            @Nullable String adjAttrNetwork,
            @Nullable String adjAttrTrackerName,
            @Nullable String adjAttrTrackerToken,
            @Nullable String sdkVersion
    ){
        // Raw from adjust
        this.acquisitionChannel = acquisitionChannel;
        this.adjAttrActivityKind = adjAttrActivityKind;
        this.adjAttrAdgroup = adjAttrAdgroup;
        this.adjAttrCampaign = adjAttrCampaign;
        this.adjAttrCreative = adjAttrCreative;
        this.adjAttrNetwork = adjAttrNetwork;
        this.adjAttrTrackerName = adjAttrTrackerName;
        this.adjAttrTrackerToken = adjAttrTrackerToken;
        this.sdkVersion = sdkVersion;

        // Called last so every field is already assigned when createObject reads it.
        createObject();
    }

    /**
     * A failed put is caught and logged, leaving paramsObject with whatever keys were added before
     * the failure.
     */
    private void createObject(){
        try{

            paramsObject.put("platform", DeltaEventPlatform.ANDROID_MOBILE);
            // Put without a check; with Android's JSONObject a null value removes the key rather
            // than storing null, so a null channel simply leaves no acquisitionChannel entry.
            paramsObject.put("acquisitionChannel",acquisitionChannel);

            // Raw from adjust - nullable

            if(adjAttrActivityKind != null){
                paramsObject.put("adjAttrActivityKind",adjAttrActivityKind);
            }

            if(adjAttrAdgroup != null){
                paramsObject.put("adjAttrAdgroup",adjAttrAdgroup);
            }

            if(adjAttrCampaign != null){
                paramsObject.put("adjAttrCampaign",adjAttrCampaign);
            }

            if(adjAttrCreative != null){
                paramsObject.put("adjAttrCreative",adjAttrCreative);
            }

            if(adjAttrNetwork != null){
                paramsObject.put("adjAttrNetwork",adjAttrNetwork);
            }

            if(adjAttrTrackerName != null){
                paramsObject.put("adjAttrTrackerName",adjAttrTrackerName);
            }

            if(adjAttrTrackerToken != null){
                paramsObject.put("adjAttrTrackerToken",adjAttrTrackerToken);
            }

            if(sdkVersion != null){
                paramsObject.put("sdkVersion",sdkVersion);
            }

        }
        catch(Exception error){
            Console.log(TAG,"Failed to create JSON object!");
            Console.log(TAG,error.getMessage());
        }
    }
}
