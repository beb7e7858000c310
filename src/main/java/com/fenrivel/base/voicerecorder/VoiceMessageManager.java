/*
 * Routes voice-message requests and activity lifecycle events to one of two recorders, chosen by
 * currentType on each call. The constructor builds one WebviewManagement and hands it to both the
 * in-chat and the in-game recorder, so both resize the webview the same way. show sets a running
 * flag and hide clears it, and isRunning and setRunning read or write whichever flag belongs to
 * the current type. If currentType changes between show and hide, a different flag is checked.
 * When currentType is null, no recorder is touched and isRunning reports false.
 */
package com.fenrivel.base.voicerecorder;

import android.app.Activity;
import android.view.View;

import com.fenrivel.base.activities.UIActivity;
import com.fenrivel.base.constants.ManifestPermission;
import com.fenrivel.base.voicerecorder.enums.EVoiceRecordAction;
import com.fenrivel.base.voicerecorder.enums.EVoiceTypes;
import com.fenrivel.base.voicerecorder.interfaces.IVoiceMessageActivityStates;
import com.fenrivel.base.webview.WebviewManagement;

import org.apache.cordova.CallbackContext;

public class VoiceMessageManager implements IVoiceMessageActivityStates {
    /**
     * Selects the recorder for every call below and is set from outside. While it is null, the
     * only thing any method here does is the resize in onResume.
     */
    public EVoiceTypes currentType;
    private Activity activity;
    private InChatVoiceRecorder inChatVoiceRecorder;
    private InGameVoiceRecorder inGameVoiceRecorder;
    private WebviewManagement webviewManagement;
    public VoiceMessageManager(Activity activity){
        this.activity = activity;
        webviewManagement = new WebviewManagement(activity);
        inChatVoiceRecorder = new InChatVoiceRecorder(webviewManagement);
        inGameVoiceRecorder = new InGameVoiceRecorder(webviewManagement);
    }

    /**
     * A durationLimitSeconds of 0 only configures the recorder and shows no UI. The running flag is
     * still set, so later show calls are ignored until hide.
     */
    public void show(long durationLimitSeconds, long durationLimitMillis, CallbackContext callbackContext, View view){
        if (!isRunning()){
            if (currentType == EVoiceTypes.InChat){
                inChatVoiceRecorder.setMilliseconds(durationLimitMillis);
                if (durationLimitSeconds != 0) {
                    inChatVoiceRecorder.setParams(view,activity,activity,callbackContext);
                    activity.runOnUiThread(() -> inChatVoiceRecorder.animateLayout(true));
                }
            }else if (currentType == EVoiceTypes.InGame){
                // The in-game recorder is initialised with the limit even when the seconds value
                // is 0, just as the in-chat path always stores the milliseconds.
                inGameVoiceRecorder.init(view, activity,callbackContext,durationLimitMillis);
                if (durationLimitSeconds != 0){
                    // Recording starts only if both microphone and storage permission are held.
                    // Otherwise only the microphone permission is requested, and
                    // onRequestPermissionsResult carries out the rest of the start.
                    if (((UIActivity) activity).isPermissionGranted(ManifestPermission.VOICE) && ((UIActivity) activity).isPermissionGranted(ManifestPermission.STORAGE)){
                        activity.runOnUiThread(() -> {
                            inGameVoiceRecorder.animateLayout(true);
                            // Moves the view up by the recorder's height while the panel animates
                            // in; hide moves it back to 0.
                            view.animate().translationY(-inGameVoiceRecorder.getHeight());
                        });
                        inGameVoiceRecorder.presenter.start();
                    }else {
                        ((UIActivity) activity).requestPermission(ManifestPermission.VOICE);
                    }
                }
            }
            // The flag is set even after a permission request, so a second show is ignored until
            // hide.
            setRunning(true);
        }
    }

    public boolean isRunning(){
        if (currentType == EVoiceTypes.InChat){
            // For in-chat, running and UI-opened are the same field.
            return inChatVoiceRecorder.openedUI;
        }
        else if (currentType == EVoiceTypes.InGame){
            return inGameVoiceRecorder.isRunning;
        }
        return false;
    }

    public void setRunning(boolean running){
        if (currentType == EVoiceTypes.InChat){
            inChatVoiceRecorder.openedUI = running;
        }
        else if (currentType == EVoiceTypes.InGame){
            inGameVoiceRecorder.isRunning = running;
        }
    }

    public void hide(CallbackContext callbackContext, View view){
        // Nothing happens unless show set the flag for the current type.
        if (isRunning()){
            if (currentType == EVoiceTypes.InChat){
                if (inChatVoiceRecorder.isUIOpened()) {
                    inChatVoiceRecorder.callbackContext = callbackContext;
                    // A resize with pixel 0 and fullscreen false restores MATCH_PARENT height and
                    // reapplies keyboard assist before the Cancel action.
                    activity.runOnUiThread(() -> webviewManagement.resize(view,0,false,true));
                    inChatVoiceRecorder.performAction(activity, EVoiceRecordAction.Cancel);
                }
            }else if (currentType == EVoiceTypes.InGame){
                if (inGameVoiceRecorder.openedUI){
                    inGameVoiceRecorder.callbackContext = callbackContext;
                    activity.runOnUiThread(() -> {
                        inGameVoiceRecorder.animateLayout(false);
                        view.animate().translationY(0);
                    });
                    // close must run before detachView because VoiceRecordPresenterImpl.close
                    // calls view.updateView, which needs the view still attached. close also
                    // answers the callback with an empty result.
                    inGameVoiceRecorder.presenter.close(callbackContext);
                    inGameVoiceRecorder.presenter.detachView();
                }
            }
            // The flag is cleared even when the inner UI checks fail, so the next show can start
            // again.
            setRunning(false);
        }
    }

    public void setFirstPermissionRequest(boolean enabled){
        if (currentType == EVoiceTypes.InChat){
            inChatVoiceRecorder.isFirstPermissionRequest = enabled;
        }
        else if (currentType == EVoiceTypes.InGame){
            inGameVoiceRecorder.isFirstPermissionRequest = enabled;
        }
    }

    @Override
    public void onPause() {
        if (currentType == EVoiceTypes.InChat){
            inChatVoiceRecorder.onPause(activity);
        }
        else if (currentType == EVoiceTypes.InGame){
            inGameVoiceRecorder.onPause();
        }
    }

    @Override
    public void onResume(View mainView) {
        if (mainView != null) {
            // Restores MATCH_PARENT height before the recorder resumes.
            webviewManagement.resize(mainView, 0, false, true);
        }

        if (currentType == EVoiceTypes.InChat){
            inChatVoiceRecorder.onResume(activity, mainView);
        }
        else if (currentType == EVoiceTypes.InGame){
            inGameVoiceRecorder.onResume(mainView);
        }
    }

    @Override
    public void onBackPressed(View mainView) {
        if (currentType == EVoiceTypes.InChat){
            inChatVoiceRecorder.dispatchKeyEvent(activity, mainView);
        }
        else if (currentType == EVoiceTypes.InGame){
            inGameVoiceRecorder.onBackPressed(mainView);
        }
    }

    @Override
    public void onConfigurationChanged(View webView) {
        if (currentType == EVoiceTypes.InChat && inChatVoiceRecorder != null){
            inChatVoiceRecorder.onConfigurationChange(activity, webView);
        }
        else if (currentType == EVoiceTypes.InGame && inGameVoiceRecorder != null){
            inGameVoiceRecorder.onConfigurationChanged(webView);
        }
    }

    @Override
    public void onRequestPermissionsResult(View view) {
        if (currentType == EVoiceTypes.InChat){
            // Permission arrived after show, so the in-chat recorder goes straight to recording.
            inChatVoiceRecorder.performAction(activity, EVoiceRecordAction.Record);
        }
        else if (currentType == EVoiceTypes.InGame){
            // Repeats the in-game part of show that was skipped while permission was missing.
            view.animate().translationY(-inGameVoiceRecorder.getHeight());
            activity.runOnUiThread(() -> inGameVoiceRecorder.animateLayout(true));
            inGameVoiceRecorder.presenter.start();
        }
    }
}
