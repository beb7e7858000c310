/*
 * Runs the startup sequence before the game's web view: check connectivity, fetch remote config,
 * possibly force a store update, re-extract bundled content archives when the installed version
 * changed, fill placeholders in the environment file, then start UIActivity. Steps are chained
 * through callbacks, each starting the next one on success. A failure shows a retry alert whose
 * restartProcess begins again at the connectivity check. A failed remote config fetch skips the
 * version comparison and goes straight to extraction.
 */
package com.fenrivel.base.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import co.tamatem.vipbaloot.BuildConfig;
import com.fenrivel.base.R;
import com.fenrivel.base.analytics.Analytics;
import com.fenrivel.base.interfaces.IUnzippable;
import com.fenrivel.base.models.configurations.ClientConfigurationState;
import com.fenrivel.base.models.configurations.ClientConfigurationStateValue;
import com.fenrivel.utils.console.Console;
import com.fenrivel.utils.console.ConsoleLog;
import com.fenrivel.utils.device.UserPrefs;
import com.fenrivel.utils.files.Decompress;
import com.fenrivel.utils.files.Manage;
import com.fenrivel.utils.helpers.Alert;
import com.fenrivel.utils.helpers.BundleVersionCompare;
import com.fenrivel.utils.json.JSONModify;
import com.fenrivel.utils.remote.FirebaseRemoteConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.NetworkHelper;
import platform.ProxyConfigurator;
import platform.ScreenManager;

public class LoadingActivity extends Activity {

    private final String TAG = "LoadingActivity";

    private FirebaseRemoteConfiguration firebaseRemoteConfiguration;
    private UserPrefs userPreferences;
    private ScreenManager screenManagement;
    private Manage fileManage;
    /**
     * Replaced by a new list on each extraction attempt.
     */
    private List<String> bundleContentExtracted = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prepareView();
        // A proxy is configured only when the http.proxyHost system property is set and non-empty;
        // exceptions are only printed so startup continues.
        bypassProxy();
        setInitialValues();
        // Order matters: screenManagement must exist before onResume, and the helpers from
        // setInitialValues before the chain that checkInternetConnection starts uses them.
        checkInternetConnection();
    }

    @Override
    protected void onResume() {
        super.onResume();

        screenManagement.applyScreenSettings();
    }

    //console
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ((int) ev.getX() <= ConsoleLog.edgeMargin) {
            ConsoleLog.show(this);
        }

        return super.dispatchTouchEvent(ev);
    }

    private void prepareView() {
        setContentView(R.layout.loading_layout);

        screenManagement = new ScreenManager(this);
        screenManagement.initialize();
        getWindow().setWindowAnimations(0);
    }

    private void bypassProxy() {
        try {
            String httpProxyHost = System.getProperty("http.proxyHost");
            final ProxyConfigurator proxyConfigurator = new ProxyConfigurator();
            if (httpProxyHost != null && !httpProxyHost.isEmpty()) {
                proxyConfigurator.configure(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setInitialValues() {
        try {
            // The extraction count starts from empty. extractBundleContent gives each attempt a
            // new list and compares the finished archives against the number of archives.
            bundleContentExtracted.clear();
        }
        catch (Exception ex) {
            Console.log(TAG, ex.getLocalizedMessage());
        }

        fileManage = new Manage(this);
        userPreferences = new UserPrefs(this);
        firebaseRemoteConfiguration = new FirebaseRemoteConfiguration(this);
    }

    private void fetchFirebaseRemoteConfiguration() {
        try {
            // A false status is not fatal: the version check is skipped and extraction runs as
            // usual.
            firebaseRemoteConfiguration.fetchAndActivate((status) -> {
                if (status) {
                    compareVersions();
                } else {
                    unzipBundle();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void compareVersions() {
        String remoteVersion = firebaseRemoteConfiguration.mFirebaseRemoteConfig.getString("app_version");
        String currentVersion = BuildConfig.VERSION_NAME;
        // The remote version is stored in preferences before it is compared.
        userPreferences.setAppVersion(remoteVersion);

        // On a forced update the alert's only button runs gotoStore and the startup chain stops
        // here.
        if (BundleVersionCompare.shouldForceUpdate(remoteVersion, currentVersion)) {
            Console.log(TAG,"Remote version is larger. Update now!");
            Alert.show(
                    getResources().getString(R.string.alert_title_NewAppUpdate),
                    getResources().getString(R.string.alert_message_NewAppUpdate),
                    getResources().getString(R.string.alert_button_Update),
                    gotoStore, null, null, this);
        } else {
            Console.log(TAG, "Remote version is equal with current app version.");
            unzipBundle();
        }
    }

    private void unzipBundle() {
        // Content is re-extracted only when the stored version differs from this build's
        // VERSION_NAME; that version is stored only after a successful extraction, so a failed or
        // interrupted one is tried again on the next launch.
        String appCurrentVersion = userPreferences.getAppCurrentVersion();
        String appVersion = BuildConfig.VERSION_NAME;

        if (!appCurrentVersion.equals(appVersion)) {
            Console.log(TAG, "Bundle is not zipped.");

            // The content folder is deleted first, so files left from a previous version do not
            // remain beside the new ones.
            File contentFolder = new File(fileManage.getContentFolderPath());

            fileManage.deleteDirectory(contentFolder, () -> {
                Console.log(TAG, "Old content deleted!");
                extractBundleContent(error -> {
                    if (!error) {
                        Console.log(TAG, "Unzipping complete!");
                        userPreferences.setAppCurrentVersion(appVersion);

                        // Extraction succeeded: every reference is marked READY, then the
                        // environment file is prepared.
                        setGamesState();
                    } else {
                        Console.log(TAG, "Error occurred while unzipping bundle content");
                        // Extraction reports from its own thread; the alert needs the UI thread.
                        runOnUiThread(this::updateFailed);
                    }
                });
            });
        } else {
            Console.log(TAG, "Bundle Already zipped.");
            prepareEnvironment();
        }
    }

    private void extractBundleContent(IUnzippable callback) {
        try {
            final String[] contentReferences = getResources().getStringArray(R.array.CONTENT_REFERENCES);
            // Each attempt counts into lists of its own, so late results of a failed attempt do
            // not count toward a retry.
            final List<String> extracted = bundleContentExtracted = new ArrayList<>();
            final List<String> failed = new ArrayList<>();
            for (final String contentReference : contentReferences) {
                new Decompress(null, fileManage.getBundleAsset(contentReference, "zip"),
                        fileManage.getContentFolderPath(), error -> {
                    synchronized (extracted) {
                        (error ? failed : extracted).add(contentReference);
                        // The result is reported once, when every archive has finished: an error
                        // when any of them failed. An empty CONTENT_REFERENCES never reports.
                        if (extracted.size() + failed.size() == contentReferences.length) {
                            callback.unzipCallback(!failed.isEmpty());
                        }
                    }
                });
            }
        } catch (Exception e) {
            // An exception while starting the extractions shows the retry alert directly, and no
            // callback result is reported.
            updateFailed();
            Log.d(TAG, e.getLocalizedMessage());
        }
    }

    private void checkInternetConnection() {
        Context context = getApplicationContext();
        // Offline, nothing is fetched; the alert's retry button runs the whole check again.
        if (NetworkHelper.isInternetAvailable(context)) {
            Console.log(TAG, "Internet is available");
            Analytics.trackFirebaseEvent("internet_available", null);
            fetchFirebaseRemoteConfiguration();
        } else  {
            Console.log(TAG, "Internet is not available");
            Analytics.trackFirebaseEvent("internet_unavailable", null);
            Alert.show(
                    getResources().getString(R.string.alert_title_NoConnection),
                    getResources().getString(R.string.alert_message_NoConnection),
                    getResources().getString(R.string.alert_button_Retry),
                    restartProcess, null, null, this);
        }
    }

    private void setGamesState() {
        List<ClientConfigurationState> clientConfigurationStateList = new ArrayList<>();
        final String[] contentReferences = getResources().getStringArray(R.array.CONTENT_REFERENCES);
        for (final String contentReference : contentReferences) {
            // Every content reference gets a READY state with an empty third value.
            clientConfigurationStateList.add(new ClientConfigurationState(contentReference, ClientConfigurationStateValue.READY, ""));
        }

        userPreferences.setLocalClientConfigurationState(clientConfigurationStateList);

        prepareEnvironment();
    }

    private void prepareEnvironment() {
        Console.log(TAG, "Setting up environment...");

        JSONModify jsonModify = new JSONModify();
        Map<String, String> placeholderValues = new HashMap<>();
        // These keys are filled in the environment file from stored preferences and the build's
        // ENVIRONMENT value.
        placeholderValues.put("API_URL", userPreferences.getApiURL());
        placeholderValues.put("SOCKET_URL", userPreferences.getSocketURL());
        placeholderValues.put("SENTRY_ENVIRONMENT", BuildConfig.ENVIRONMENT);

        jsonModify.placeholders(fileManage.getEnvironmentFilepath(), placeholderValues, error -> {
            if (!error) {
                Console.log(TAG, "Environment is ready!");
                loadWebview();
            } else {
                Console.log(TAG, "Failed to setup environment!");
                runOnUiThread(this::updateFailed);
            }
        });
    }

    private void loadWebview() {
        Console.log(TAG, "Loading webview");

        Intent intent = new Intent(this, UIActivity.class);
        // CLEAR_TOP together with finish() leaves UIActivity without this screen behind it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        // reset activity intended animation
        overridePendingTransition(0,0);
        // The later call replaces the earlier one, so the fade is the transition that plays.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void updateFailed() {
        Analytics.trackFirebaseEvent("update_failed", null);
        try {
            Alert.show(
                    getResources().getString(R.string.alert_title_FailedToUpdateVersion),
                    getResources().getString(R.string.alert_message_FailedToUpdateVersion),
                    getResources().getString(R.string.alert_button_Retry),
                    restartProcess, null, null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // RUNNABLES

    public Runnable restartProcess = () -> {
        // Retry restarts the whole chain from the connectivity check, not only the step that
        // failed.
        checkInternetConnection();
    };

    private Runnable gotoStore = () -> {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.STORE_SCHEME) + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The process exits even if the store could not be opened, so the outdated build never
        // continues past this point.
        System.exit(0);
    };

    /**
     * Back is ignored so setup cannot be left half done.
     */
    @Override
    public void onBackPressed() {
        // Explicitly DO NOTHING
    }
}
