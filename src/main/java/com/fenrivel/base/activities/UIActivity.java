/*
 * Hosts the Cordova web view and ties native services to it. onCreate loads the address from
 * webUiUrl and then builds the voice chat on appView, the support client, the Facebook, Google and
 * Play Games clients, and the splash animation. Lifecycle, back, configuration, permission and
 * activity-result callbacks are passed to these services; the voice message manager is given the
 * web view's view each time. Support events come back through IHelpshift and are fired into the
 * web UI as JSBridge window events.
 */
package com.fenrivel.base.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenrivel.base.commands.controllers.HideSplashScreenCommand;
import com.fenrivel.base.commands.controllers.SplashAnimationCommand;
import com.fenrivel.base.constants.ManifestPermission;
import com.fenrivel.base.R;
import com.fenrivel.base.bridge.JSBridge;
import com.fenrivel.base.bridge.WindowEvent;
import com.fenrivel.base.support.Helpshift;
import com.fenrivel.base.support.IHelpshift;
import com.fenrivel.base.requests.RequestCodes;
import com.fenrivel.base.social.TwitterConnect;
import com.fenrivel.base.voice.chat.VoiceChatManager;
import com.fenrivel.base.voicerecorder.VoiceMessageManager;
import com.fenrivel.utils.console.ConsoleLog;
import com.fenrivel.utils.device.UserPrefs;
import com.fenrivel.utils.environment.LaunchParameters;
import com.fenrivel.utils.social.FacebookConnect;
import com.fenrivel.utils.social.GoogleConnect;
import com.fenrivel.utils.social.GoogleGames;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.PermissionRequester;

import java.util.Locale;

/**
 * The main screen: the game's web UI, extracted into the app's files by the start chain, in
 * Cordova's web view. The splash animation lies over the web view until the web UI reports
 * cordovaLoaded.
 */
public class UIActivity extends CordovaActivity implements IHelpshift {

    /** Keeps the web view running while the screen is in the background (read on pause). */
    public static boolean keepWebviewRunning;
    public static boolean bannerShowMessageReceived;
    public static boolean isBannerVisible;
    public static boolean purchaseInProgress;
    /** True while this screen is in the foreground. */
    public static boolean isActive;
    /** The voice message recorder of the bridge's record action; told of this screen's lifecycle. */
    public final VoiceMessageManager voiceMessageManager = new VoiceMessageManager(this);
    /** The voice chat of the bridge's join, leave, kick, mute, toggleMic and toggleSound actions. */
    public VoiceChatManager voiceChatManager;
    /** Support (the bridge's helpShift and user actions); its events reach the web UI through this screen. */
    public Helpshift helpshift;
    /** The facebook action's SDK bridge and the gameCenter action's Play Games client. */
    public final FacebookConnect facebookConnect = new FacebookConnect();
    public GoogleGames googleGames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cordova's loadUrl creates appView when it is still null, so VoiceChatManager below gets
        // a web view only because it is built after this line.
        loadUrl(webUiUrl(this));
        voiceChatManager = new VoiceChatManager(this, this, appView);
        helpshift = new Helpshift(this);
        // The social clients need their setup before the web UI's first call
        facebookConnect.setup(this, this);
        GoogleConnect.shared.setup(this);
        GoogleConnect.shared.connect();
        googleGames = new GoogleGames(this);
        googleGames.setup();
        googleGames.connect();
        // After loadUrl, android.R.id.content already holds the web view, so the splash is laid on
        // top of it; hideSplashScreen removes it later.
        new SplashAnimationCommand(this, this, findViewById(android.R.id.content)).execute();
    }

    /**
     * The web UI's address: the target's index.html with the launch parameters in its query and the
     * route in its hash (the console shows it too).
     */
    public static String webUiUrl(Context context) {
        // The values are joined as they are, without encoding, and a null parameter appears as the
        // text null. For example, with language ar, campaign c1, source s1 and medium lobby, the
        // result is the target URL followed by
        // /index.html?device=android&lang=ar&affiliateId=c1&devicePlatform=<billing
        // provider>&referralId=s1/#/lobby.
        return new UserPrefs(context).getTargetURL() + "/index.html?device=android&lang=" + Locale.getDefault().getLanguage()
                + "&affiliateId=" + LaunchParameters.campaign + "&devicePlatform=" + context.getString(R.string.BILLING_PROVIDER)
                + "&referralId=" + LaunchParameters.source + "/#/" + LaunchParameters.medium;
    }

    public void hideSplashScreen() {
        // Called from the bridge's cordovaLoaded action, which already runs on the UI thread.
        new HideSplashScreenCommand(this, findViewById(android.R.id.content)).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        voiceMessageManager.onResume(appView.getView());
    }

    @Override
    protected void onPause() {
        // Cordova's own onPause reads keepRunning, so it must be set before super.onPause below.
        isActive = false;
        keepRunning = keepWebviewRunning;
        voiceMessageManager.onPause();
        voiceChatManager.handlePause();
        super.onPause();
    }

    /** Back closes an open voice panel; otherwise it does what it always does. */
    @Override
    public void onBackPressed() {
        if (voiceMessageManager.isRunning()) {
            voiceMessageManager.onBackPressed(appView.getView());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        voiceMessageManager.onConfigurationChanged(appView.getView());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, because requestPermission asks for a single
        // permission. An empty array, as from an interrupted request, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        PermissionRequester.onResult(this, requestCode, granted);
        // The voice recorder continues only for its own request code, and only when the permission
        // was granted.
        if (requestCode == ManifestPermission.VOICE.requestCode && granted) {
            voiceMessageManager.onRequestPermissionsResult(appView.getView());
        }
    }

    /** The sign-in screens' results: Facebook and Twitter pick theirs by request code, Google's is GP_SIGN_IN. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        facebookConnect.onActivityResult(requestCode, resultCode, intent);
        TwitterConnect.sharedInstance.onActivityResult(requestCode, resultCode, intent);
        // Facebook and Twitter get every result, while Google gets only its sign-in code.
        if (requestCode == RequestCodes.GP_SIGN_IN) {
            GoogleConnect.shared.onActivityResult(requestCode, intent);
        }
    }

    /** A touch at the left edge opens the console. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The cast drops the fraction of x: with edgeMargin 3, a touch at 3.7 becomes 3 and opens
        // the console. The touch is still dispatched, so the web view receives it too.
        if ((int) ev.getX() <= ConsoleLog.edgeMargin) {
            ConsoleLog.show(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isPermissionGranted(ManifestPermission permission) {
        return ContextCompat.checkSelfPermission(this, permission.permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(ManifestPermission permission) {
        // The permission dialog pauses and resumes this screen; that resume must not close the voice panel
        voiceMessageManager.setFirstPermissionRequest(true);
        // The answer comes back in onRequestPermissionsResult under permission.requestCode.
        ActivityCompat.requestPermissions(this, new String[]{permission.permission}, permission.requestCode);
    }

    @Override
    public void sessionBegan() {
        JSBridge.fireCordovaWindowEvent(appView, WindowEvent.helpshiftSessionBegan, null);
    }

    @Override
    public void conversationEnded() {
        JSBridge.fireCordovaWindowEvent(appView, WindowEvent.helpshiftConversationEnded, null);
    }

    /** The unread support messages count, to the web UI as {"count"}. */
    @Override
    public void didReceiveNotification(int count) {
        try {
            // Putting an int under a fixed name does not fail, so the catch only turns the checked
            // JSONException into an unchecked one.
            JSBridge.fireCordovaWindowEvent(appView, WindowEvent.helpshiftUnreadMessagesCount, new JSONObject().put("count", count));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
