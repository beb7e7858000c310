/*
 * Issues a GET whose path is the PURCHASE_INITIATE endpoint followed by the BILLING_PROVIDER
 * string resource, with the parameters as the query string. The context must be non-null, because
 * it is read while the path is built.
 */
package com.fenrivel.base.requests.store;

import android.content.Context;
import android.net.Uri;

import com.fenrivel.base.R;
import com.fenrivel.base.constants.Endpoint;
import com.fenrivel.base.requests.BaseRequest;
import com.fenrivel.base.requests.IRequest;

public class InitiatePurchaseRequest extends BaseRequest {

    public InitiatePurchaseRequest(IRequest delegate, Uri.Builder params, Context context) {
        super(
                "GET",
                Endpoint.PURCHASE_INITIATE.value() + context.getResources().getString(R.string.BILLING_PROVIDER),
                params,
                delegate,
                context
        );
    }

}
