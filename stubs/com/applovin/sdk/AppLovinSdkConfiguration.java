// Stand-in for AppLovin MAX (the ad network SDK): the configuration an initialized SDK reports.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
