/*
 * String constants for analytics event names, common event property keys and screen names. Most
 * constants hold exactly their own name as a value. That lets a caller pass the identifier
 * wherever a plain string is expected, as GoogleGamesMessage does with
 * Analytics.trackFirebaseEvent. The one exception is InGameSplashScreen, whose value is
 * InGameSplash.
 */
package com.fenrivel.base.constants;

/**
 * The class has only static final fields. It is never meant to hold state, and its values are
 * fixed at compile time.
 */
public class Event {

    // APP EVENTS
    public final static String opened_beta_version = "opened_beta_version";
    public final static String force_update_alert = "force_update_alert";
    public final static String additional_data_alert = "additional_data_alert";
    public final static String internet_unavailable = "internet_unavailable";
    public final static String internet_available = "internet_available";
    /**
     * GoogleGamesMessage tracks these two events just before it opens the leaderboard or
     * achievements screen.
     */
    public final static String opened_google_achievements = "opened_google_achievements";
    public final static String opened_google_leaderboards = "opened_google_leaderboards";
    public final static String configuration_download_started = "configuration_download_started";
    public final static String configuration_download_completed = "configuration_download_completed";
    public final static String bundle_webcontent_unzip_completed = "bundle_webcontent_unzip_completed";
    public final static String webcontent_download_started = "webcontent_download_started";
    public final static String webcontent_unzip_completed = "webcontent_unzip_completed";
    public final static String webview_loading_started = "webview_loading_started";
    public final static String configuration_processing = "configuration_processing";
    public final static String update_failed = "update_failed";

    // USER EVENTS
    public final static String onboarding_skipped = "onboarding_skipped";
    public final static String onboarding_completed = "onboarding_completed";
    public final static String opened_my_profile = "opened_my_profile";

    // COMMON EVENT PROPERTIES
    public final static String platform = "platform";
    /**
     * These are property keys attached to events rather than event names, so they share no prefix
     * with the events above.
     */
    public final static String app = "app";
    public final static String carrier = "carrier";

    // SCREENS
    public final static String SplashScreen = "SplashScreen";
    public final static String LoadingScreen = "LoadingScreen";
    public final static String CompanyLogoScreen = "CompanyLogoScreen";
    public final static String OnBoardingScreen = "OnBoardingScreen";
    public final static String WebScreen = "WebScreen";

    // SCREEN PROPERTIES
    public final static String InGameSplashScreen = "InGameSplash";
}
