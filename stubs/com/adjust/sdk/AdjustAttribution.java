// Stand-in for the Adjust SDK's attribution (see Adjust in this folder).
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;

    AdjustAttribution(String network) {
        this.network = network;
    }
}
