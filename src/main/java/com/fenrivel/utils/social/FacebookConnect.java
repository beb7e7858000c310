/*
 * Bridges JSON messages from a Cordova plugin to the Facebook Android SDK for login, login status,
 * logout, share and app-request dialogs, and Graph GET calls. setup must run first to keep the
 * context, activity and a CallbackManager. The host activity must pass its results to
 * onActivityResult, because the login and app-request callbacks registered on that manager fire
 * only from there. processMessage reads the action from the first array element and processAction
 * routes it; answers go back as JSON through sendSuccessCallback and sendErrorCallback, which only
 * log when the CallbackContext is null. Malformed messages are logged and get no answer, and
 * processMessage ignores everything while the SDK is uninitialized.
 */
package com.fenrivel.utils.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.fenrivel.base.R;
import com.fenrivel.base.constants.FacebookConnectError;
import com.fenrivel.utils.console.Console;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookConnect {
    private final String TAG = "FacebookConnect";
    private Context mContext;
    private Activity mActivity;


    /**
     * Created in setup and shared by the login and app-request callbacks; onActivityResult feeds
     * activity results into it.
     */
    private CallbackManager mCallbackManager;

    /**
     * The two prefixes and the extra names below are what isPublishPermission checks to send a
     * permission to the publish request instead of the read request.
     */
    private final String PUBLISH_PERMISSION_PREFIX = "publish";
    private final String MANAGE_PERMISSION_PREFIX = "manage";
    private final Set<String> OTHER_PUBLISH_PERMISSIONS = new HashSet<String>() {{
        add("ads_management");
        add("create_event");
        add("rsvp_event");
    }};

    public FacebookConnect() {
    }

    /**
     * A failure here is only logged, so any field not yet assigned keeps its previous value, which
     * is null on a fresh instance.
     */
    public void setup(Context context, Activity activity) {
        try {
            mContext = context;
            mActivity = activity;
            mCallbackManager = CallbackManager.Factory.create();
        } catch (Exception ex) {
            Log.d(TAG, "Facebook setup failed");

        }
    }

    /**
     * Expects an array whose first element is an object with an action string and, for most
     * actions, a data object, e.g. [{"action":"getLoginStatus"}].
     */
    public void processMessage(JSONArray message, CallbackContext callbackContext) {
        if (!FacebookSdk.isInitialized())
            return;

        try {
            // An empty array or a missing action throws here; the exception is logged and no
            // callback is sent.
            String action = message.getJSONObject(0).getString("action");
            processAction(action, message, callbackContext);
        } catch (Exception jex) {
            Console.log(TAG, jex.getLocalizedMessage());
        }
    }

    private void processAction(String action, JSONArray message, @Nullable CallbackContext callbackContext) {
        if (!FacebookSdk.isInitialized())
            return;

        // Actions outside these five fall through without logging or a callback.
        switch (action) {
            case "login": {
                try {
                    // For data {"permissions":["email","public_profile"]} this builds permArr
                    // {"email", "public_profile"}; any parse error is logged and login never
                    // starts.
                    JSONArray permissions = message.getJSONObject(0).getJSONObject("data").getJSONArray("permissions");
                    String[] permArr = new String[permissions.length()];
                    for (int i = 0; i < permissions.length(); i++) {
                        permArr[i] = permissions.getString(i);
                    }
                    login(permArr, callbackContext);
                } catch (Exception jex) {
                    Console.log(TAG, jex.getLocalizedMessage());
                }
                break;
            }
            case "getLoginStatus":
                getLoginStatus(callbackContext);
                break;
            case "ui":
                try {
                    JSONObject data = message.getJSONObject(0).getJSONObject("data");
                    JSONObject uiParams = data.getJSONObject("params");
                    ui(uiParams, callbackContext);
                } catch (Exception jex) {
                    Console.log(TAG, jex.getLocalizedMessage());
                }
                break;
            case "logout":
                // Logout sends no answer, so the callbackContext given with it is never used.
                logout();
                break;
            case "api":
                try {
                    // params, method and path are all required; if any is absent, getJSONObject or
                    // getString throws and the call is only logged.
                    JSONObject apiData = message.getJSONObject(0).getJSONObject("data");
                    JSONObject params = apiData.getJSONObject("params");
                    String httpMethod = apiData.getString("method");
                    String path = apiData.getString("path");
                    api(params, httpMethod, path, callbackContext);
                } catch (Exception jex) {
                    Console.log(TAG, jex.getLocalizedMessage());
                }

                break;
        }
    }

    private void login(String[] permArr, @Nullable final CallbackContext callbackContext) {
        if (!FacebookSdk.isInitialized())
            return;

        // Each permission goes to exactly one of these sets, so the length of permArr bounds the
        // size of both.
        Set<String> readPermissions = new HashSet<>(permArr.length);
        Set<String> publishPermissions = new HashSet<>(permArr.length);

        try {
            for (int i = 0; i < permArr.length; i++) {
                if (isPublishPermission(permArr[i])) {
                    publishPermissions.add(permArr[i]);
                } else {
                    readPermissions.add(permArr[i]);
                }
            }
        } catch (Exception ex) {
            Console.log(TAG, ex.getLocalizedMessage());
        }

        // Uses the native Facebook app when available and falls back to web login otherwise.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);

        // The callback runs later, when onActivityResult passes the login activity's result
        // through mCallbackManager.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Without a CallbackContext a successful login is dropped silently, while cancel
                // and error go through sendErrorCallback, which logs the miss.
                if (callbackContext != null) {
                    try {
                        JSONObject authResponse = new JSONObject();
                        authResponse.put("accessToken", loginResult.getAccessToken().getToken());
                        authResponse.put("userID", loginResult.getAccessToken().getUserId());

                        // The scopes joined by commas, so {email, public_profile} gives
                        // "email,public_profile", and no scopes give "".
                        authResponse.put("grantedScopes", TextUtils.join(",", loginResult.getAccessToken().getPermissions()));

                        JSONObject status = new JSONObject();
                        status.put("status", "connected");
                        status.put("authResponse", authResponse);

                        callbackContext.success(status);
                    } catch (Exception ex) {
                        Console.log(TAG, ex.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onCancel() {
                sendErrorCallback(FacebookConnectError.LOGIN_CANCELLED.getCode(), FacebookConnectError.LOGIN_CANCELLED.getDescription(), callbackContext);
            }

            @Override
            public void onError(FacebookException e) {
                sendErrorCallback(FacebookConnectError.UNKNOWN.getCode(), e.getLocalizedMessage(), callbackContext);
            }
        });

        // Any publish permission switches the request to publish-only: for {"email",
        // "publish_actions"} only publish_actions is requested and email is not sent.
        if (publishPermissions.size() > 0)
            LoginManager.getInstance().logInWithPublishPermissions(mActivity, publishPermissions);
        else
            LoginManager.getInstance().logInWithReadPermissions(mActivity, readPermissions);
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Always answers through the success path, with status unknown or connected, never an error.
     */
    private void getLoginStatus(@Nullable CallbackContext callbackContext) {
        sendSuccessCallback(this.getUserInfo(), callbackContext);
    }

    private JSONObject getUserInfo() {
        JSONObject response = new JSONObject();

        try {
            // A null current token gives {"status":"unknown"}; otherwise the answer has the same
            // shape login sends on success.
            if (AccessToken.getCurrentAccessToken() == null) {
                response.put("status", "unknown");
            } else {
                JSONObject authResponse = new JSONObject();
                authResponse.put("accessToken", AccessToken.getCurrentAccessToken().getToken());
                authResponse.put("userID", AccessToken.getCurrentAccessToken().getUserId());
                // grantedScopes is the comma-joined string that login answers too.
                authResponse.put("grantedScopes", TextUtils.join(",", AccessToken.getCurrentAccessToken().getPermissions()));

                response.put("status", "connected");
                response.put("authResponse", authResponse);
            }
        } catch (Exception ex) {
            // A JSON failure leaves the object with whatever keys were already put, and it is
            // still returned.
            ex.printStackTrace();
        }

        return response;
    }

    private void ui(JSONObject params, CallbackContext callbackContext) {
        try {
            String dialogMethod = params.getString("method");
            // share and share_open_graph both open the link share dialog; any other method is
            // logged and gets no answer.
            switch (dialogMethod) {
                case "share":
                case "share_open_graph":
                    share(params, callbackContext);
                    break;
                case "apprequests":
                    appRequest(params, callbackContext);
                    break;
                default:
                    Console.log(TAG, "Unknown Facebook UI method");
            }
        } catch (Exception jex) {
            Console.log(TAG, jex.getLocalizedMessage());
        }
    }

    private void share(JSONObject params, CallbackContext callbackContext) {
        try {
            // A missing href throws and no dialog opens; an empty href falls back to the
            // FACEBOOK_SHARE_URL string resource.
            String url = params.getString("href");

            if (url.isEmpty())
                url = mContext.getResources().getString(R.string.FACEBOOK_SHARE_URL);


            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();

            // AUTOMATIC lets the SDK choose how the dialog is shown; callbackContext is not passed
            // on, so no share result is answered.
            new ShareDialog(mActivity).show(shareLinkContent, ShareDialog.Mode.AUTOMATIC);
        } catch (Exception jex) {
            Console.log(TAG, jex.getLocalizedMessage());
        }
    }

    private void appRequest(JSONObject params, CallbackContext callbackContext) {
        try {
            // message is required: without it the outer catch logs and no dialog opens.
            String appRequestMessage = params.getString("message");
            GameRequestDialog requestDialog = new GameRequestDialog(mActivity);

            GameRequestContent.Builder builder = new GameRequestContent.Builder();

            // Recipients are optional; a missing to is logged by this inner catch and the dialog
            // still opens. A to of "111,222" becomes the recipients ["111", "222"].
            try {
                String to = params.getString("to");

                builder.setRecipients(Arrays.asList(to.split(",")));
            } catch (Exception ex) {
                Console.log(TAG, ex.getLocalizedMessage());
            }

            builder.setMessage(appRequestMessage);
            // Limits the friend selector to people who do not use the app yet.
            builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
            // Registered on the shared mCallbackManager, so the outcome arrives only after
            // onActivityResult forwards the dialog's result.
            requestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    try {
                        JSONObject response = new JSONObject();
                        // Success answers {"request": request id, "to": [recipient ids]}; cancel
                        // and error answer with the APPREQUEST_CANCELED and APPREQUEST_ERROR
                        // codes.
                        JSONArray recipients = new JSONArray(result.getRequestRecipients());
                        response.put("request", result.getRequestId());
                        response.put("to", recipients);

                        sendSuccessCallback(response, callbackContext);
                    } catch (Exception jex) {
                        Console.log(TAG, jex.getLocalizedMessage());
                    }
                }

                @Override
                public void onCancel() {
                    sendErrorCallback(FacebookConnectError.APPREQUEST_CANCELED.getCode(), FacebookConnectError.APPREQUEST_CANCELED.getDescription(), callbackContext);
                }

                @Override
                public void onError(FacebookException e) {
                    sendErrorCallback(FacebookConnectError.APPREQUEST_ERROR.getCode(), e.getLocalizedMessage(), callbackContext);
                }
            });

            requestDialog.show(builder.build());
        } catch (Exception jex) {
            Console.log(TAG, jex.getLocalizedMessage());
        }
    }

    public void api(JSONObject params, String httpMethod, String path, CallbackContext callbackContext) {
        // Matching is case-sensitive: only the exact string "get" starts a request, and any other
        // method, including "GET", returns with no answer.
        switch (httpMethod) {
            case "get":
                makeGraphCall(params, httpMethod, path, callbackContext);
                break;
            case "post":
                // POST graph calls are not supported
                break;
        }
    }

    private void makeGraphCall(JSONObject reqparams, String httpMethod, String path, final CallbackContext callbackContext) {
        try {
            // The request uses the access token current at call time, and its callback runs when
            // the response to executeAsync arrives.
            GraphRequest request = GraphRequest.newGraphPathRequest(
                    AccessToken.getCurrentAccessToken(),
                    path,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            // A Graph error answers GRAPH_PATH_RESPONSE with Graph's own message;
                            // otherwise the response body's JSON object is passed on as the
                            // success value.
                            if (response.getError() != null) {
                                sendErrorCallback(FacebookConnectError.GRAPH_PATH_RESPONSE.getCode(), response.getError().getErrorMessage(), callbackContext);
                            } else {
                                JSONObject jsonObj = response.getJSONObject();
                                sendSuccessCallback(jsonObj, callbackContext);
                            }
                        }
                    });

            // An unrecognized method returns here before any request is sent, so no callback
            // fires.
            switch (httpMethod) {
                case "get":
                    request.setHttpMethod(HttpMethod.GET);
                    break;
                case "post":
                    request.setHttpMethod(HttpMethod.POST);
                    break;
                default:
                    Console.log(TAG, "Unknown Graph request method. Use 'GET' or 'SET' ");
                    return;
            }

            Bundle requestParams = new Bundle();
            // Only limit is copied from the parameters: {"limit":"10"} sends limit=10, other keys
            // are dropped, and a missing limit sends no parameters.
            try {
                String limitStr = reqparams.getString("limit");
                requestParams.putString("limit", limitStr);
            } catch (Exception ex) {
            }

            request.setParameters(requestParams);
            request.executeAsync();
        } catch (Exception jex) {
            Console.log(TAG, jex.getLocalizedMessage());
        }
    }

    private boolean isPublishPermission(String permission) {
        // null is never a publish permission. For example, publish_actions and manage_pages match
        // a prefix, rsvp_event matches the set, and email counts as read.
        return permission != null && (permission.startsWith(PUBLISH_PERMISSION_PREFIX) || permission.startsWith(MANAGE_PERMISSION_PREFIX) || OTHER_PUBLISH_PERMISSIONS.contains(permission));
    }

    /**
     * The host activity must call this from its own onActivityResult, after setup, or the login
     * and app-request callbacks never fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void sendSuccessCallback(JSONObject response, @Nullable final CallbackContext callbackContext) {
        if (callbackContext != null) {
            try {
                callbackContext.success(response);
            } catch (Exception ex) {
                Console.log(TAG, ex.getLocalizedMessage());
            }
        } else {
            Console.log(TAG, "CallbackContext is missing. Callback is ignored.");
        }
    }

    private void sendErrorCallback(int code, String description, @Nullable final CallbackContext callbackContext) {
        if (callbackContext != null) {
            try {
                JSONObject err = new JSONObject();
                // Errors always reach the caller as {"code": int, "description": text}; a missing
                // CallbackContext is only logged.
                err.put("code", code);
                err.put("description", description);
                callbackContext.error(err);
            } catch (Exception ex) {
                Console.log(TAG, ex.getLocalizedMessage());
            }
        } else {
            Console.log(TAG, "CallbackContext is missing. Callback is ignored.");
        }
    }
}
