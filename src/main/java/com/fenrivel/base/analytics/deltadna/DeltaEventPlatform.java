/*
 * Platform tag that the params subclasses write under the "platform" key.
 */
package com.fenrivel.base.analytics.deltadna;

public class DeltaEventPlatform {

    public static String ANDROID_MOBILE = "ANDROID_MOBILE";

}
