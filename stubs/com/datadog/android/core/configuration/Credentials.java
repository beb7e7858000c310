// Stand-in for the Datadog SDK: the client token and the environment names.
package com.datadog.android.core.configuration;

public class Credentials {
    public final String clientToken;
    public final String envName;

    /**
     * The variant and the RUM application id are dropped.
     */
    public Credentials(String clientToken, String envName, String variant, String rumApplicationId) {
        this.clientToken = clientToken;
        this.envName = envName;
    }
}
