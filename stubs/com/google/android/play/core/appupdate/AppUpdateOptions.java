// Stand-in for Play Core's update options (see AppUpdateManager in this folder).
package com.google.android.play.core.appupdate;

public class AppUpdateOptions {
    private final int appUpdateType;

    private AppUpdateOptions(int appUpdateType) {
        this.appUpdateType = appUpdateType;
    }

    public int appUpdateType() {
        return appUpdateType;
    }

    public static Builder newBuilder(int appUpdateType) {
        return new Builder(appUpdateType);
    }

    public static class Builder {
        private final int appUpdateType;

        Builder(int appUpdateType) {
            this.appUpdateType = appUpdateType;
        }

        public AppUpdateOptions build() {
            return new AppUpdateOptions(appUpdateType);
        }
    }
}
