/*
 * Pairs an AsyncTask with the Cordova callback context that belongs to it. The constructor is
 * package-private, so only classes in the loader package can create instances.
 */
package com.fenrivel.base.loader;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import org.apache.cordova.CallbackContext;

public class AsyncTaskObject {
    private AsyncTask asyncTask;
    private CallbackContext callbackContext;

    /**
     * The callback context may be null, and getCallbackContext then returns null.
     */
    AsyncTaskObject(AsyncTask asyncTask, @Nullable CallbackContext callbackContext) {
        this.asyncTask = asyncTask;
        this.callbackContext = callbackContext;
    }

    public AsyncTask getAsyncTask() {
        return asyncTask;
    }

    public CallbackContext getCallbackContext() {
        return callbackContext;
    }
}
