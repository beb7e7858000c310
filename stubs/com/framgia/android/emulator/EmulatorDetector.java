// Stand-in for Framgia's emulator detector library (not served on Maven Central):
// with(context) starts a check, setDebug(debug) sets logging, addPackageName(packages) adds package
// names whose presence marks an emulator, detect(listener) runs the check on a worker thread and
// reports the result.
package com.framgia.android.emulator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EmulatorDetector {
    public interface OnEmulatorDetectorListener {
        void onResult(boolean isEmulator);
    }

    private final Context context;
    private boolean debug;
    private final List<String> packages = new ArrayList<>();

    private EmulatorDetector(Context context) {
        this.context = context;
    }

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector(context);
    }

    public EmulatorDetector setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public EmulatorDetector addPackageName(List<String> packageNames) {
        packages.addAll(packageNames);
        return this;
    }

    public void detect(OnEmulatorDetectorListener listener) {
        new Thread(() -> listener.onResult(detect())).start();
    }

    private boolean detect() {
        // Only these build fields and the added packages are checked, while the library also looks
        // for emulator files and telephony values, so an emulator it would catch may pass here.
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
