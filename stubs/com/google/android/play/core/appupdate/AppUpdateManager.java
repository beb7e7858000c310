// Stand-in for Play Core in-app updates (the Play Store, a device service). Play reports no update
// unless a run or test sets the system property playupdate.versionCode (the version code Play
// offers, allowed as an immediate update) or playupdate.installStatus (an InstallStatus value, such
// as 11 for DOWNLOADED). The update flow itself is Play's screen: it is only recorded here, in
// this process, where a test may read it.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManager {
    public static volatile int startedFlowRequestCode = -1;
    public static volatile boolean completeUpdateCalled;

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        int versionCode = Integer.getInteger("playupdate.versionCode", 0);
        int installStatus = Integer.getInteger("playupdate.installStatus", InstallStatus.UNKNOWN);
        int availability = versionCode > 0 ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
        return Tasks.forResult(new AppUpdateInfo(availability, versionCode, installStatus));
    }

    /**
     * No screen opens here, unlike Play, which shows its update flow; only the request code is
     * kept.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, Activity activity, AppUpdateOptions options, int requestCode) {
        startedFlowRequestCode = requestCode;
        Log.i("AppUpdateManager", "update flow started, request " + requestCode);
        return info.isUpdateTypeAllowed(options.appUpdateType());
    }

    /**
     * Installs nothing and never restarts the app, unlike Play's completeUpdate.
     */
    public Task<Void> completeUpdate() {
        completeUpdateCalled = true;
        Log.i("AppUpdateManager", "downloaded update completed");
        return Tasks.forResult(null);
    }
}
