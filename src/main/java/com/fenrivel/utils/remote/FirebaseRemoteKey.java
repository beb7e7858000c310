/*
 * Public string constants holding Remote Config key names.
 */
package com.fenrivel.utils.remote;

public class FirebaseRemoteKey {
    public static final String localNotifications = "local_notifications";
    public static final String localNotificationsDefaultLang = "local_notifications_default_lang";
    public static final String admobBannerId = "android_admob_banner_id";
    public static final String admobInterstitialId = "android_admob_interstitial_id";
    /**
     * FirebaseRemoteConfiguration registers the build's version name as this key's default, so it
     * resolves before any fetch.
     */
    public static final String appVersion = "app_version";
    public static final String betaVersionAvailable = "beta_version_available";
    public static final String betaVersionURL = "beta_version_url";
}
