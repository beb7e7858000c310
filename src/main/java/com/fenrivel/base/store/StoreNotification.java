/*
 * Handles one store message from the Cordova side, and does all of its work in the constructor.
 * The first argument object is read as a storeState/storeData pair. If that fails, it is read as a
 * buy request with store, product and receiver ids. An initialize state starts the store only when
 * the billing app is present. Otherwise it rejects the callback and offers a download that ends
 * the process. Every outcome goes through the same CallbackContext, which Store also receives so
 * it can reply later.
 */
package com.fenrivel.base.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenrivel.base.R;
import com.fenrivel.utils.console.Console;
import com.fenrivel.utils.helpers.Alert;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class StoreNotification {

    private final String TAG = "StoreNotification";

    private Context mContext;
    private CallbackContext mCallbackContext;

    private Activity mActivity;

    // Initializers

    /**
     * Receives notification messages and processes them
     */
    public StoreNotification(JSONArray args, CallbackContext callbackContext, Context context, Activity activity) {

        this.mContext = context;
        this.mCallbackContext = callbackContext;
        this.mActivity = activity;

        // Process notification
        try {

            // A missing storeState or storeData, or any exception thrown while processing, sends
            // control to the buy fallback below. An unrecognized state does not throw, so it gets
            // an error without buy ever being tried.
            String state = args.getJSONObject(0).getString("storeState");
            JSONObject data = args.getJSONObject(0).getJSONObject("storeData");
            process(state, data);
        }
        catch (Exception e) {

            Console.log(TAG, e.getLocalizedMessage());

            try {

                JSONObject action = args.getJSONObject(0).getJSONObject("buy");
                if (action != null) {
                    processAction(action);
                    // Returning here keeps the generic error below from being sent after
                    // processAction has already answered.
                    return;
                }
            }
            catch (Exception exception) {

                Console.log(TAG, exception.getLocalizedMessage());
            }

            // Reached only when both readings fail, for example a first object that has neither
            // storeState nor buy.
            callbackContext.error("Failed to process message");
        }
    }

    // Processors

    /**
     * Decides how the message will be processed
     */
    private void process(String state, @Nullable JSONObject data) {

        switch (state) {

            case "initialize":

                if (isStoreAppInstalled()) {

                    // No reply is sent here; answering the callback is left to Store.
                    Store.shared.initialize(data, mCallbackContext, mActivity, mContext);
                }
                else {

                    // Message
                    String store = mActivity.getString(R.string.STORE_PLACEHOLDER);
                    // The error is sent before the alert appears, so the caller does not wait on
                    // the user's choice.
                    mCallbackContext.error(store + " application is not installed");

                    // Display alert
                    Alert.show(
                        String.format(mActivity.getString(R.string.alert_title_StoreNotInstalled), store),
                        String.format(mActivity.getString(R.string.alert_message_StoreNotInstalled), store),
                        mActivity.getString(R.string.alert_button_Download),
                        () -> {

                            // Redirect to store
                            try {

                                // Opens the configured store link. If it fails to start, the stack
                                // trace is printed and the process still exits on the next step.
                                mActivity.startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(mActivity.getString(R.string.STORE_URL))
                                ));
                            }
                            catch (Exception e) {

                                e.printStackTrace();
                            }

                            // Destroy app
                            System.exit(0);
                        },
                        mActivity.getString(R.string.alert_button_Cancel),
                        null,
                        mActivity
                    );
                }

                break;

            default:

                mCallbackContext.error("Received unrecognized store state");
                break;
        }
    }

    private boolean isStoreAppInstalled() {

        // With the google provider no package check is made, and the store is taken as present.
        if (mContext.getString(R.string.BILLING_PROVIDER).equals("google")) {

            return true;
        }
        else {

            String packageName = mContext.getString(R.string.BILLING_PACKAGE_ID);
            PackageManager pm = mContext.getPackageManager();
            try {
                // Flags of 0 ask only for basic info. The lookup serves just to test whether the
                // package exists, and NameNotFoundException means it does not.
                pm.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    private void processAction(JSONObject buy) {

        try {

            // All three ids are required; a missing one throws and is answered with the error
            // below instead of a purchase.
            String storeId = buy.getString("storeId");
            String productId = buy.getString("productId");
            String receiverUserId = buy.getString("receiverUserId");

            Store.shared.purchase(storeId, productId, receiverUserId, mCallbackContext);
        }
        catch (Exception e) {

            Console.log(TAG, e.getLocalizedMessage());
            mCallbackContext.error("Unknown store action!");
        }
    }
}
