// Stand-in for AppLovin MAX (the ad network SDK): a load or display error (204: no fill).
package com.applovin.mediation;

public interface MaxError {
    int getCode();
}
