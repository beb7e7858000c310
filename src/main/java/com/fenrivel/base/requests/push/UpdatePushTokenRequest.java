/*
 * Sends the given parameters as a form-encoded POST body to the SET_PUSH_TOKEN endpoint;
 * BaseRequest does the network work and reports to the delegate.
 */
package com.fenrivel.base.requests.push;

import android.content.Context;
import android.net.Uri;

import com.fenrivel.base.constants.Endpoint;
import com.fenrivel.base.requests.BaseRequest;
import com.fenrivel.base.requests.IRequest;

public class UpdatePushTokenRequest extends BaseRequest {

    public UpdatePushTokenRequest(IRequest delegate, Context context, Uri.Builder params) {
        super("POST", Endpoint.SET_PUSH_TOKEN.value(), params, delegate, context);
    }

}
