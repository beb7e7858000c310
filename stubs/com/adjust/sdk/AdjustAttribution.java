// Stand-in for the Adjust SDK's attribution (see Adjust in this folder).
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    /** The attribution's other details: this stand-in's server names none. */
    public String adgroup, campaign, creative, trackerName, trackerToken;

    AdjustAttribution(String network) {
        this.network = network;
    }
}
