/*
 * Drives Google Sign-In for a Cordova plugin through one GoogleApiClient held by the shared
 * instance. Calls must come in order: setup builds the client once and asks for an ID token for
 * the GOOGLE_WEB_CLIENT_ID resource, connect starts the connection, and processAction then stores
 * the CallbackContext and runs an action only while connected. Interactive login launches the
 * sign-in activity, and the host must pass its result to onActivityResult, which saves the Google
 * user ID in UserPrefs and answers the stored context. isSignedIn is an in-memory flag set by a
 * successful sign-in or getId and cleared by logout.
 */
package com.fenrivel.utils.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenrivel.base.R;
import com.fenrivel.base.requests.RequestCodes;
import com.fenrivel.utils.console.Console;
import com.fenrivel.utils.device.UserPrefs;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleConnect {
    public static GoogleConnect shared = new GoogleConnect();

    /**
     * Set once by setup; connect, disconnect, processAction and login check it before touching
     * mGoogleApiClient.
     */
    private Boolean GoogleClientInitialized = false;
    private Boolean isSignedIn = false;

    private Activity mActivity;
    private Context mContext;
    /**
     * Replaced by every processAction call, so a later action takes over the context that a
     * pending sign-in result will answer.
     */
    private CallbackContext mCallbackContext;
    private final String TAG = "GoogleConnect";
    private GoogleApiClient mGoogleApiClient;

    public GoogleConnect() {
    }

    public void setup(Context context) {
        mContext = context;
        // The context must be an Activity, since login launches the sign-in screen from it;
        // anything else throws ClassCastException here.
        mActivity = (Activity) mContext;
        // A repeat call only refreshes mContext and mActivity and keeps the existing client and
        // its connection.
        if (!GoogleClientInitialized) {
            GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(mContext.getString(R.string.GOOGLE_WEB_CLIENT_ID))
                    .build();

            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                    .build();

            GoogleClientInitialized = true;
            Console.log(TAG, "Initialized successfully.");
        } else {
            Console.log(TAG, "Already initialized.");
        }
    }

    public void connect() {
        if (GoogleClientInitialized) {
            // Starts a connection only when the client is neither connected nor connecting, so
            // repeated calls do not start a second attempt.
            if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting() && (mGoogleApiClient != null))
                mGoogleApiClient.connect();
            else
                Console.log(TAG, "Connecting or already connected");
        } else {
            Console.log(TAG, "Not initialized. Call 'setup' before using this method");
        }
    }

    public void disconnect() {
        if (GoogleClientInitialized) {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
                Console.log(TAG, "Disconnecting...");
            } else {
                Console.log(TAG, "Can't disconnect. User not connected!");
            }
        } else {
            Console.log(TAG, "Not initialized. Call 'setup' before using this method");
        }
    }

    public void processAction(String action, CallbackContext callbackContext) {
        // Stored first so the error replies below and the later sign-in result can answer this
        // caller.
        mCallbackContext = callbackContext;

        if (GoogleClientInitialized) {
            if (mGoogleApiClient.isConnected()) {
                switch (action) {
                    case "login":
                        login(false);
                        break;
                    case "isSignIn":
                        isSignedIn();
                        break;
                    case "signOut":
                        break;
                    case "getId":
                        getId();
                        break;
                    default:
                        mCallbackContext.error("Unknown Google action");
                        Console.log(TAG, "Unknown Google action:" + action);
                }
            } else {
                // Until the client is connected every action is refused with this error; before
                // setup nothing is answered at all.
                mCallbackContext.error("Google Play Services not connected");
            }
        } else {
            Console.log(TAG, "Not initialized. Call 'setup' before using this method");
        }
    }

    private void login(Boolean silent) {
        if (GoogleClientInitialized && mGoogleApiClient.isConnected()) {
            // Clears the remembered account and reconnects, so the user is asked to choose an
            // account again.
            mGoogleApiClient.clearDefaultAccountAndReconnect();

            if (silent) {
                Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
            } else {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                // The result returns to the host activity under GP_SIGN_IN and must be passed on
                // to onActivityResult.
                mActivity.startActivityForResult(signInIntent, RequestCodes.GP_SIGN_IN);
            }
        } else {
            mCallbackContext.error("Connection with GoogleSignInApi not established yet");
            Console.log(TAG, "Not initialized or not connected yet.");
        }
    }

    /**
     * Clears the stored user ID and the in-memory flag but sends no answer to any callback.
     */
    public void logout() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        UserPrefs userPrefs = new UserPrefs(mContext);
        userPrefs.setGoogleUserId(null);
        isSignedIn = false;
    }

    private void getId() {
        UserPrefs userPrefs = new UserPrefs(mContext);
        String googleId = userPrefs.getGoogleUserId();
        // An empty stored ID answers with an error; a present one answers {"userId": id} and marks
        // the user signed in.
        if (googleId.isEmpty()) {
            mCallbackContext.error("Google User ID is empty");
        } else {
            try {
                JSONObject response = new JSONObject();
                response.put("userId", googleId);
                isSignedIn = true;
                mCallbackContext.success(response);
            } catch (JSONException err) {
                mCallbackContext.success(err.getLocalizedMessage());
            }
        }
    }

    private void isSignedIn() {
        try {
            JSONObject response = new JSONObject();
            // Reports only the in-memory flag, without asking Google, so it reads false in a new
            // process until sign-in or getId sets it.
            response.put("signedIn", isSignedIn);
            mCallbackContext.success(response);
        } catch (JSONException err) {
            mCallbackContext.error(err.getLocalizedMessage());
        }
    }

    /**
     * requestCode is not checked, so callers must forward only the GP_SIGN_IN sign-in result. Any
     * failure status other than INTERNAL_ERROR is reported as a cancellation.
     */
    public void onActivityResult(int requestCode, Intent intent) {
        try {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                isSignedIn = true;
                JSONObject response = new JSONObject();
                response.put("accessToken", account.getIdToken());
                response.put("googleId", account.getId());
                response.put("googleAvatar", account.getPhotoUrl());
                UserPrefs userPrefs = new UserPrefs(mContext);
                // Persisting the ID lets getId answer later without another sign-in.
                userPrefs.setGoogleUserId(account.getId());
                mCallbackContext.success(response);
            } else {
                // An internal error retries the interactive sign-in
                if (result.getStatus().getStatusCode() != CommonStatusCodes.INTERNAL_ERROR) {
                    mCallbackContext.error("User cancelled login");
                    Console.log(TAG, "User cancelled login");
                } else {
                    // login(false) clears the account and relaunches the sign-in screen; the same
                    // stored context receives the eventual answer.
                    login(false);
                }
            }
        } catch (Exception e) {
            Console.log(TAG, "Failed to get token");
            // The context is null when no processAction ran before this result arrived.
            if (mCallbackContext != null) {
                mCallbackContext.error("Failed to get Google token or failed to get SignIn result");
            }
        }
    }
}
