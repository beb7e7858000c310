// Stand-in for the Facebook SDK's game request dialog: it opens the request screen
// (FacebookActivity) for a result; the host forwards that result to the callback manager, whose
// registered callback gets the request id and its recipients, or the cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    private static final int REQUEST_CODE = 64213;

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        ((CallbackManager.Registry) callbackManager).register(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Result(data.getStringExtra("request_id"), data.getStringArrayListExtra("to")));
            } else {
                // Every result other than RESULT_OK counts as a cancel here, while the SDK reports
                // a failed request through onError.
                callback.onCancel();
            }
        });
    }

    public void show(GameRequestContent content) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class).putExtra(FacebookActivity.REQUEST, "apprequests")
                .putExtra("message", content.getMessage()).putStringArrayListExtra("to", new ArrayList<>(content.getRecipients())), REQUEST_CODE);
    }

    public static class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
