// Stand-in for the Datadog SDK: the sites its data could go to.
package com.datadog.android;

public enum DatadogSite { US1, EU1 }
