/*
 * Declares the native side of the message bridge that the Cordova web layer calls. Each method
 * stands for one command name. Each receives the JSON arguments the web side sent along with the
 * CallbackContext used to answer that single call. Implementations decide whether to reply, and
 * when. Every method except cordovaLoaded may throw JSONException when the arguments cannot be
 * read as expected.
 */
package com.fenrivel.base.interfaces;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Messages bridge between the GUI (cordova) and the Native Code
 */
public interface IMessages {

    /**
     * The arguments array is passed through unparsed, so each implementation reads its own fields,
     * often from the first object in the array.
     */
    void admob(JSONArray args, CallbackContext callbackContext) throws JSONException;

    void actionPoint(JSONArray args, CallbackContext callbackContext) throws JSONException;

    void logout(JSONArray args, CallbackContext callbackContext) throws JSONException;

    void orientation(JSONArray args, CallbackContext callbackContext) throws JSONException;

    void user(JSONArray args, CallbackContext callbackContext) throws JSONException;

    void splashScreen(JSONArray args, CallbackContext callbackContext) throws JSONException;

    void gamesAction(JSONArray args, CallbackContext callbackContext) throws JSONException;

    void gamesState(JSONArray args, CallbackContext callbackContext) throws JSONException;

    void userExperienceUpdate(JSONArray args, CallbackContext callbackContext) throws JSONException;

    void checkVersion(JSONArray args, CallbackContext callbackContext) throws JSONException;

    void helpShift(JSONArray args, CallbackContext callbackContext) throws JSONException;

    void openExternalUrl(JSONArray args, CallbackContext callbackContext) throws JSONException;

    void facebook(JSONArray args, CallbackContext callbackContext) throws JSONException;

    void twitter(JSONArray args, CallbackContext callbackContext) throws JSONException;

    void rate(JSONArray args, CallbackContext callbackContext) throws JSONException;

    void nativeInvite(JSONArray args, CallbackContext callbackContext) throws JSONException;

    void quit(JSONArray args, CallbackContext callbackContext) throws JSONException;

    void devLog(JSONArray args, CallbackContext callbackContext) throws JSONException;

    void localNotification(JSONArray args, CallbackContext callbackContext) throws JSONException;

    void restart(JSONArray args, CallbackContext callbackContext) throws JSONException;

    void google(JSONArray args, CallbackContext callbackContext) throws JSONException;

    /**
     * This is the only method that declares no JSONException, so implementations must handle any
     * parsing problems themselves.
     */
    void cordovaLoaded(JSONArray args, CallbackContext callbackContext);

    void record(JSONArray args, CallbackContext callbackContext) throws JSONException;

    void getDeviceInfo(JSONArray args, CallbackContext callbackContext) throws JSONException;

    void gameCenter(JSONArray args, CallbackContext callbackContext) throws JSONException;

    void consumeParameter(JSONArray args, CallbackContext callbackContext) throws JSONException;

    void store(JSONArray args, CallbackContext callbackContext)  throws JSONException;

    void event(JSONArray args, CallbackContext callbackContext)  throws JSONException;

}
