/*
 * Lifecycle hooks an activity forwards to voice messaging, most of them carrying its webview.
 */
package com.fenrivel.base.voicerecorder.interfaces;

import android.view.View;

public interface IVoiceMessageActivityStates {
    void onPause();
    void onResume(View webView);
    void onBackPressed(View webView);
    void onConfigurationChanged(View webView);
    void onRequestPermissionsResult(View webView);
}
