/*
 * Dispatches each Cordova call by reflection. execute looks the action up as an IMessages method
 * taking (JSONArray, CallbackContext), falls back to an IVoiceChatManager method, and runs the
 * call through onUiThread. Handlers reach the screen through activity(), so they share
 * UIActivity's helpshift, facebookConnect, googleGames and voice managers. Each handler either
 * answers the callback itself or hands it to a message, store or SDK class without answering.
 * Exceptions thrown during the call become the callback's error text.
 */
package com.fenrivel.base.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import co.tamatem.vipbaloot.BuildConfig;

import com.fenrivel.base.activities.UIActivity;
import com.fenrivel.base.interfaces.IMessages;
import com.fenrivel.base.messages.ads.AdsMessage;
import com.fenrivel.base.messages.DeviceInfoMessage;
import com.fenrivel.base.messages.EventMessage;
import com.fenrivel.base.messages.GamesAction.GamesAction;
import com.fenrivel.base.messages.GamesState.GamesState;
import com.fenrivel.base.messages.HelpshiftMessage;
import com.fenrivel.base.messages.LogoutMessage;
import com.fenrivel.base.messages.GoogleGamesMessage;
import com.fenrivel.base.messages.NativeInviteMessage;
import com.fenrivel.base.messages.OrientationMessage;
import com.fenrivel.base.messages.RateMessage;
import com.fenrivel.base.messages.SplashscreenMessage;
import com.fenrivel.base.messages.UserMessage;
import com.fenrivel.base.messages.TwitterMessage;
import com.fenrivel.base.messages.VoiceMessage;
import com.fenrivel.base.store.InAppProduct;
import com.fenrivel.base.store.Store;
import com.fenrivel.base.support.HelpshiftBridge;
import com.fenrivel.base.voice.chat.interfaces.IVoiceChatManager;
import com.fenrivel.utils.console.Console;
import com.fenrivel.utils.console.ConsoleManager;
import com.fenrivel.utils.environment.LaunchParameters;
import com.fenrivel.utils.helpers.VersionParser;
import com.fenrivel.utils.notifications.NotificationManagement;
import com.fenrivel.utils.remote.FirebaseRemoteKey;
import com.fenrivel.utils.social.GoogleConnect;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import remoteconfig.FirebaseService;

/**
 * The web UI's native side: cordova.exec(success, error, "Messages", action, args) reaches the
 * IMessages method named action, on the UI thread. An unknown action answers Cordova's invalid
 * action error; malformed arguments answer error with the parse message.
 */
public class MessagesPlugin extends CordovaPlugin implements IMessages {

    private static final String TAG = "MessagesPlugin";

    /** Kept so that cancel reaches the reminders that schedule set. */
    private NotificationManagement notificationManagement;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        final Method method;
        try {
            // getMethod finds only public methods with exactly these parameter types; for example,
            // store resolves to store(JSONArray, CallbackContext), while join is not found and
            // goes to voiceChat.
            method = IMessages.class.getMethod(action, JSONArray.class, CallbackContext.class);
        } catch (NoSuchMethodException e) {
            return voiceChat(action, args, callbackContext);
        }
        // execute returns true at once, and the answer comes later from the handler running on the
        // UI thread.
        onUiThread(action, callbackContext, () -> method.invoke(this, args, callbackContext));
        return true;
    }

    /**
     * The voice chat actions: IVoiceChatManager's methods of UIActivity's VoiceChatManager, given the
     * first argument as JSON text (leave takes none). The events answer; the callback answers the call.
     */
    private boolean voiceChat(String action, JSONArray args, CallbackContext callbackContext) {
        final Method method;
        try {
            // leave is looked up with no parameters and every other action with one String; for
            // example, mute resolves to mute(String).
            method = "leave".equals(action) ? IVoiceChatManager.class.getMethod(action) : IVoiceChatManager.class.getMethod(action, String.class);
        } catch (NoSuchMethodException e) {
            return false;
        }
        onUiThread(action, callbackContext, () -> {
            if (method.getParameterCount() == 0) {
                method.invoke(activity().voiceChatManager);
            } else {
                // An empty args array makes getString throw JSONException, which onUiThread
                // answers as an error.
                method.invoke(activity().voiceChatManager, args.getString(0));
            }
            // success is sent only after invoke returns without throwing.
            callbackContext.success();
        });
        return true;
    }

    /**
     * Unlike Runnable, this lets a lambda throw the checked exceptions of reflective invoke and
     * org.json.
     */
    private interface Call {
        void run() throws IllegalAccessException, InvocationTargetException, JSONException;
    }

    /** Runs an action's call on the UI thread; what it throws answers the callback's error. */
    private void onUiThread(String action, CallbackContext callbackContext, Call call) {
        cordova.getActivity().runOnUiThread(() -> {
            try {
                call.run();
            } catch (InvocationTargetException e) {
                // The cause is what the handler itself threw, and its message becomes the error
                // text; String.valueOf turns a null message into the text null.
                Console.log(TAG, action + ": " + e.getCause());
                callbackContext.error(String.valueOf(e.getCause().getMessage()));
            } catch (IllegalAccessException | JSONException e) {
                // A JSONException arrives here unwrapped only from voiceChat's own getString call;
                // one thrown inside a handler arrives wrapped, in the branch above.
                callbackContext.error(e.getMessage());
            }
        });
    }

    private UIActivity activity() {
        // The cast throws ClassCastException if the Cordova activity is anything but UIActivity.
        return (UIActivity) cordova.getActivity();
    }

    @Override
    public void splashScreen(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // args[0] is {"action"}; the action and this plugin's web view go to SplashscreenMessage.
        new SplashscreenMessage(activity()).processArgs(args.getJSONObject(0).getString("action"), webView);
        callbackContext.success();
    }

    @Override
    public void cordovaLoaded(JSONArray args, CallbackContext callbackContext) {
        activity().hideSplashScreen();
        callbackContext.success();
    }

    @Override
    public void orientation(JSONArray args, CallbackContext callbackContext) throws JSONException {
        new OrientationMessage(activity(), callbackContext, args).processArgs();
        callbackContext.success();
    }

    @Override
    public void openExternalUrl(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // args[0] is {"url"}; the link opens in whichever app handles ACTION_VIEW for it.
        activity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(args.getJSONObject(0).getString("url"))));
        callbackContext.success();
    }

    @Override
    public void quit(JSONArray args, CallbackContext callbackContext) {
        // The answer goes out before finish closes the screen.
        callbackContext.success();
        activity().finish();
    }

    /**
     * Starts the app again from its launcher, in a new task.
     */
    @Override
    public void restart(JSONArray args, CallbackContext callbackContext) {
        Activity activity = activity();
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        callbackContext.success();
        // makeRestartActivityTask clears the task and starts the launcher activity as its new
        // root; this screen then finishes.
        activity.startActivity(Intent.makeRestartActivityTask(launch.getComponent()));
        activity.finish();
    }

    /** Uploads the log of each day in args (["DD.MM.YY", ...]) to the game server. */
    @Override
    public void devLog(JSONArray args, CallbackContext callbackContext) {
        new ConsoleManager(activity()).handleLogs(args);
        callbackContext.success();
    }

    @Override
    public void consumeParameter(JSONArray args, CallbackContext callbackContext) {
        LaunchParameters.Companion.clear();
        callbackContext.success();
    }

    /**
     * Answers the app's version, the remote config's app_version and whether the remote one is
     * higher.
     */
    @Override
    public void checkVersion(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String remoteVersion = FirebaseService.getInstance().getConfig().getString("app_version");
        JSONObject version = new JSONObject();
        version.put("appVersion", BuildConfig.VERSION_NAME);
        version.put("remoteVersion", remoteVersion);
        // The remote version is passed first and the app's own second; shouldForceUpdate's result
        // is sent as updateAvailable, alongside both version strings.
        version.put("updateAvailable", VersionParser.shouldForceUpdate(remoteVersion, BuildConfig.VERSION_NAME));
        callbackContext.success(version);
    }

    @Override
    public void actionPoint(JSONArray args, CallbackContext callbackContext) {
        // Only logged; the call always answers success.
        Console.log(TAG, "actionPoint " + args);
        callbackContext.success();
    }

    @Override
    public void userExperienceUpdate(JSONArray args, CallbackContext callbackContext) {
        Console.log(TAG, "userExperienceUpdate " + args);
        callbackContext.success();
    }

    @Override
    public void getDeviceInfo(JSONArray args, CallbackContext callbackContext) {
        Activity activity = activity();
        // No answer is sent here; the callback goes to DeviceInfoMessage together with the
        // device's ANDROID_ID.
        new DeviceInfoMessage(activity, callbackContext).processArgs(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    @Override
    public void admob(JSONArray args, CallbackContext callbackContext) {
        // The callback goes to AdsMessage, with the web view's view, and is not answered here.
        new AdsMessage().execute(callbackContext, args, activity(), webView.getView());
    }

    /** Signs out of every service; LogoutMessage answers nothing itself. */
    @Override
    public void logout(JSONArray args, CallbackContext callbackContext) {
        new LogoutMessage(activity(), callbackContext).processArgs(activity().helpshift, activity().facebookConnect);
        callbackContext.success();
    }

    /** Answers OK unless the user's arguments failed (CurrentUserBridge then answers the error). */
    @Override
    public void user(JSONArray args, CallbackContext callbackContext) {
        new UserMessage(activity(), callbackContext, args).processArgs(activity().helpshift);
        // isFinished prevents a second answer after UserMessage has already answered.
        if (!callbackContext.isFinished()) {
            callbackContext.success();
        }
    }

    @Override
    public void gamesAction(JSONArray args, CallbackContext callbackContext) {
        // The constructor alone does the work, and the callback is not answered here; gamesState,
        // twitter and rate do the same.
        new GamesAction(activity(), activity(), callbackContext, args);
    }

    @Override
    public void gamesState(JSONArray args, CallbackContext callbackContext) {
        new GamesState(activity(), activity(), callbackContext, args);
    }

    /** An action that HelpshiftBridge does not know answers its error. */
    @Override
    public void helpShift(JSONArray args, CallbackContext callbackContext) {
        // args are parsed here only to test the action, and HelpshiftMessage parses them again
        // below.
        if (new HelpshiftBridge(args).payload.action == null) {
            callbackContext.error("Received unknown action");
            return;
        }
        new HelpshiftMessage(activity(), callbackContext, args).processArgs(activity().helpshift);
        callbackContext.success();
    }

    /**
     * args[0] is {"action", "data"} (FacebookConnect.processMessage); logout and the share dialog
     * answer nothing themselves.
     */
    @Override
    public void facebook(JSONArray args, CallbackContext callbackContext) throws JSONException {
        activity().facebookConnect.processMessage(args, callbackContext);
        JSONObject message = args.getJSONObject(0);
        String action = message.getString("action");
        // && binds tighter than ||, so this answers either logout or a ui action whose
        // data.params.method starts with share. For example, share_open_graph answers here, while
        // feed does not.
        if (action.equals("logout") || action.equals("ui") && message.getJSONObject("data").getJSONObject("params").getString("method").startsWith("share")) {
            callbackContext.success();
        }
    }

    @Override
    public void twitter(JSONArray args, CallbackContext callbackContext) {
        new TwitterMessage(activity(), activity(), callbackContext, args);
    }

    @Override
    public void rate(JSONArray args, CallbackContext callbackContext) {
        new RateMessage(activity(), activity(), callbackContext, args).processArgs();
    }

    @Override
    public void nativeInvite(JSONArray args, CallbackContext callbackContext) {
        new NativeInviteMessage(activity(), activity(), callbackContext, args);
        callbackContext.success();
    }

    @Override
    public void localNotification(JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (notificationManagement == null) {
            // Created on the first localNotification call, using the application context rather
            // than the activity, and reused by later calls.
            notificationManagement = new NotificationManagement(activity().getApplicationContext());
        }
        // The reminders' phrases (by language, then by days) and their default language are
        // remote config values.
        switch (args.getJSONObject(0).getString("action")) {
            case "schedule":
                FirebaseRemoteConfig config = FirebaseService.getInstance().getConfig();
                // A malformed config value makes new JSONObject throw; onUiThread receives that
                // exception wrapped and answers with its message.
                notificationManagement.processLocalNotifications(new JSONObject(config.getString(FirebaseRemoteKey.localNotifications)),
                        config.getString(FirebaseRemoteKey.localNotificationsDefaultLang));
                callbackContext.success();
                break;
            case "cancel":
                notificationManagement.cancelLocalNotifications();
                callbackContext.success();
                break;
            default:
                callbackContext.error("Unknown action received");
        }
    }

    /** args[0] is {"action"}: login, isSignIn, getId, signOut (which answers nothing itself). */
    @Override
    public void google(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String action = args.getJSONObject(0).getString("action");
        GoogleConnect.shared.processAction(action, callbackContext);
        if (action.equals("signOut")) {
            callbackContext.success();
        }
    }

    @Override
    public void record(JSONArray args, CallbackContext callbackContext) {
        // The callback goes to VoiceMessage with the recorder and the web view's view, and is not
        // answered here.
        new VoiceMessage(activity(), callbackContext, args).processArgs(activity().voiceMessageManager, webView.getView());
    }

    /** args[0] is {"action"}: leaderboard or achievements (Play Games' screens). */
    @Override
    public void gameCenter(JSONArray args, CallbackContext callbackContext) throws JSONException {
        new GoogleGamesMessage().processArgs(args.getJSONObject(0).getString("action"), activity().googleGames);
        callbackContext.success();
    }

    /**
     * args[0] is {"action", ...}: initialize (set up billing and answer the prices of "products", each an
     * InAppProduct), buy (the keys of Store.processBuyInAppProduct), finishedTransactions,
     * activeSubscriptions.
     */
    @Override
    public void store(JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject request = args.getJSONObject(0);
        // Store is a singleton, so every store action works on the same instance that initialize
        // set up.
        Store store = Store.Companion.getInstance();
        switch (request.getString("action")) {
            case "initialize":
                store.initialize(activity(), activity());
                // Gson reads the products array as InAppProduct[]; store.get receives it as a
                // fixed-size list, together with the callback it answers.
                store.get(Arrays.asList(new Gson().fromJson(request.getJSONArray("products").toString(), InAppProduct[].class)), callbackContext);
                break;
            case "buy":
                JSONObject exchangeData = request.optJSONObject("exchangeData");
                // type defaults to inapp, and group, previousGroup and strategy are null when
                // absent. exchangeData is copied from org.json into a Gson JsonObject through its
                // text, or stays null when absent.
                store.processBuyInAppProduct(request.getString("storeId"), request.optString("type", "inapp"),
                        request.getString("itemId"), request.getString("productId"), request.optString("receiverId"),
                        exchangeData == null ? null : JsonParser.parseString(exchangeData.toString()).getAsJsonObject(),
                        request.optString("group", null), request.optString("previousGroup", null),
                        request.optString("strategy", null), callbackContext);
                break;
            case "finishedTransactions":
                store.finishedTransactions(callbackContext);
                break;
            case "activeSubscriptions":
                store.getActiveSubscriptions(callbackContext);
                break;
            default:
                callbackContext.error("Unknown store action");
        }
    }

    @Override
    public void event(JSONArray args, CallbackContext callbackContext) {
        new EventMessage(activity(), activity(), callbackContext, args);
        // The EventMessage constructor does the work, and the call always answers success
        // afterwards.
        callbackContext.success();
    }
}
