// Stand-in for AppLovin MAX (the ad network SDK): the SDK's settings, with the terms and privacy policy flow.
package com.applovin.sdk;

import android.content.Context;
import android.net.Uri;

public class AppLovinSdkSettings {
    private final TermsAndPrivacyPolicyFlowSettings flowSettings = new TermsAndPrivacyPolicyFlowSettings();

    public AppLovinSdkSettings(Context context) {
    }

    public TermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return flowSettings;
    }

    public static class TermsAndPrivacyPolicyFlowSettings {
        private boolean enabled;
        private Uri privacyPolicyUri;
        private Uri termsOfServiceUri;

        public boolean isEnabled() { return enabled; }
        public void setEnabled(boolean enabled) { this.enabled = enabled; }
        public Uri getPrivacyPolicyUri() { return privacyPolicyUri; }
        public void setPrivacyPolicyUri(Uri uri) { privacyPolicyUri = uri; }
        public Uri getTermsOfServiceUri() { return termsOfServiceUri; }
        public void setTermsOfServiceUri(Uri uri) { termsOfServiceUri = uri; }
    }
}
