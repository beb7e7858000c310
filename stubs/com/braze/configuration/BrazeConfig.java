// Stand-in for the Braze SDK's configuration (see Braze in the folder above).
package com.braze.configuration;

public class BrazeConfig {
    public final String apiKey;
    public final String customEndpoint;
    public final boolean firebaseCloudMessagingRegistrationEnabled;
    public final String firebaseCloudMessagingSenderIdKey;

    private BrazeConfig(Builder builder) {
        apiKey = builder.apiKey;
        customEndpoint = builder.customEndpoint;
        firebaseCloudMessagingRegistrationEnabled = builder.firebaseCloudMessagingRegistrationEnabled;
        firebaseCloudMessagingSenderIdKey = builder.firebaseCloudMessagingSenderIdKey;
    }

    public static class Builder {
        private String apiKey;
        private String customEndpoint;
        private boolean firebaseCloudMessagingRegistrationEnabled;
        private String firebaseCloudMessagingSenderIdKey;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setCustomEndpoint(String customEndpoint) {
            this.customEndpoint = customEndpoint;
            return this;
        }

        public Builder setIsFirebaseCloudMessagingRegistrationEnabled(boolean enabled) {
            firebaseCloudMessagingRegistrationEnabled = enabled;
            return this;
        }

        public Builder setFirebaseCloudMessagingSenderIdKey(String senderId) {
            firebaseCloudMessagingSenderIdKey = senderId;
            return this;
        }

        public BrazeConfig build() {
            return new BrazeConfig(this);
        }
    }
}
