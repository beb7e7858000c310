/*
 * Sends the given parameters as a form-encoded POST body to the PURCHASE_LOG endpoint, and
 * BaseRequest does the network work.
 */
package com.fenrivel.base.requests.store;

import android.content.Context;
import android.net.Uri;

import com.fenrivel.base.constants.Endpoint;
import com.fenrivel.base.requests.BaseRequest;
import com.fenrivel.base.requests.IRequest;

public class LogPurchaseRequest extends BaseRequest {

    public LogPurchaseRequest(IRequest delegate, Uri.Builder params, Context context) {
        super("POST", Endpoint.PURCHASE_LOG.value(), params, delegate, context);
    }

}
