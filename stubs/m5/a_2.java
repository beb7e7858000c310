// Stand-in for the emulator detector library that the app calls under its shipped short names:
// w(context) starts a check, v(debug) sets logging, c(packages) adds package names whose presence
// marks an emulator, p(listener) runs the check on a worker thread and reports the result.
package m5;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    public interface OnEmulatorDetectorListener {
        void onResult(boolean isEmulator);
    }

    private final Context context;
    private boolean debug;
    private final List<String> packages = new ArrayList<>();

    private a_2(Context context) {
        this.context = context;
    }

    public static a_2 w(Context context) {
        return new a_2(context);
    }

    public a_2 v(boolean debug) {
        this.debug = debug;
        return this;
    }

    public a_2 c(List<String> packageNames) {
        packages.addAll(packageNames);
        return this;
    }

    public void p(OnEmulatorDetectorListener listener) {
        new Thread(() -> listener.onResult(detect())).start();
    }

    private boolean detect() {
        boolean emulator = Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu") || Build.PRODUCT.contains("sdk");
        PackageManager packageManager = context.getPackageManager();
        for (String name : packages) {
            try {
                packageManager.getPackageInfo(name, 0);
                emulator = true;
            } catch (PackageManager.NameNotFoundException ignored) {
                // not installed
            }
        }
        if (debug) {
            Log.d("EmulatorDetector", "emulator: " + emulator);
        }
        return emulator;
    }
}
