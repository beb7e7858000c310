// Stand-in for the Datadog SDK: the user's consent to tracking.
package com.datadog.android.privacy;

public enum TrackingConsent { GRANTED, NOT_GRANTED, PENDING }
