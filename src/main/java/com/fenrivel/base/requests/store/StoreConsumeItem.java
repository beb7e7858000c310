/*
 * Consumes one purchase, identified by its token, through the in-app billing service off the main
 * thread, then hands the resulting status code to the delegate on the main thread.
 */
package com.fenrivel.base.requests.store;

import android.content.Context;
import android.os.AsyncTask;

import com.android.vending.billing.IInAppBillingService;
import com.fenrivel.base.requests.IConsumeRequest;

public class StoreConsumeItem extends AsyncTask<Void, Void, Integer> {

    private IConsumeRequest delegate = null;
    private IInAppBillingService mService = null;
    private Context mContext = null;
    private String mPurchaseToken = null;

    public StoreConsumeItem(IConsumeRequest delegate, String purchaseToken, IInAppBillingService service, Context context) {
        this.delegate = delegate;
        this.mService = service;
        this.mContext = context;
        this.mPurchaseToken = purchaseToken;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Stays -1 when the call throws, which includes the case where the service is null, so the
        // delegate then receives -1.
        int response = -1;
        try {
            // Uses billing API version 3 with this app's package name, and the service's returned
            // int becomes the status.
            response = mService.consumePurchase(
                    3, //#billing version
                    mContext.getPackageName(),
                    mPurchaseToken
            );
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(Integer status) {
        super.onPostExecute(status);

        delegate.callback(status);
    }

}
