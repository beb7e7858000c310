// Stand-in for an Adjust SDK listener (see Adjust in this folder).
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
