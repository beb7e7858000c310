// Stand-in for the Datadog SDK: which features are on and the site.
package com.datadog.android.core.configuration;

import com.datadog.android.DatadogSite;

public class Configuration {
    public final boolean logsEnabled;
    public final DatadogSite site;

    Configuration(boolean logsEnabled, DatadogSite site) {
        this.logsEnabled = logsEnabled;
        this.site = site;
    }

    public static class Builder {
        private final boolean logsEnabled;
        private DatadogSite site = DatadogSite.US1;

        /**
         * Only the logs flag is kept, and the traces, crash report and RUM flags are dropped.
         */
        public Builder(boolean logsEnabled, boolean tracesEnabled, boolean crashReportsEnabled, boolean rumEnabled) {
            this.logsEnabled = logsEnabled;
        }

        public Builder useSite(DatadogSite site) {
            this.site = site;
            return this;
        }

        public Configuration build() {
            return new Configuration(logsEnabled, site);
        }
    }
}
