// Stand-in for the Helpshift support SDK's screen options (see Support in this folder): the custom
// metadata and whether Contact Us shows (null: the SDK's default).
package com.helpshift.support;

public class ApiConfig {
    public final Metadata customMetadata;
    public final Support.EnableContactUs enableContactUs;

    private ApiConfig(Builder builder) {
        customMetadata = builder.customMetadata;
        enableContactUs = builder.enableContactUs;
    }

    public static class Builder {
        private Metadata customMetadata;
        private Support.EnableContactUs enableContactUs;

        public Builder setCustomMetadata(Metadata metadata) {
            customMetadata = metadata;
            return this;
        }

        public Builder setEnableContactUs(Support.EnableContactUs enableContactUs) {
            this.enableContactUs = enableContactUs;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(this);
        }
    }
}
