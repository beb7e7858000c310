/*
 * Sends the parameters as a form-encoded POST body to the PURCHASE_VALIDATE endpoint followed by
 * the BILLING_PROVIDER string resource. The context must be non-null so that resource can be read.
 */
package com.fenrivel.base.requests.store;

import android.content.Context;
import android.net.Uri;

import com.fenrivel.base.R;
import com.fenrivel.base.constants.Endpoint;
import com.fenrivel.base.requests.BaseRequest;
import com.fenrivel.base.requests.IRequest;

public class ValidatePurchaseRequest extends BaseRequest {

    public ValidatePurchaseRequest(IRequest delegate, Uri.Builder params, Context context) {
        super(
                "POST",
                getValidatePurchaseRequestEndpoint().value() + context.getResources().getString(R.string.BILLING_PROVIDER),
                params,
                delegate,
                context
        );
    }

    /**
     * Static, so it can run in the arguments of the super call before the instance exists.
     */
    private static Endpoint getValidatePurchaseRequestEndpoint() {
        return Endpoint.PURCHASE_VALIDATE;
    }
}
