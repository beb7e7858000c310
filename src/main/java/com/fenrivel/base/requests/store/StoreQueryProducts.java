/*
 * Looks up in-app product details through the billing service off the main thread. The requested
 * ids are split into queries of at most 20, each query is sent to getSkuDetails, and every
 * DETAILS_LIST entry is merged into one bundle for the delegate. The delegate gets null when the
 * service is null or anything throws.
 */
package com.fenrivel.base.requests.store;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.fenrivel.base.requests.IStoreRequest;
import com.fenrivel.utils.console.Console;

import java.util.ArrayList;

public class StoreQueryProducts extends AsyncTask<Void, Void, Bundle> {

    /**
     * Per-query cap: for example, 45 ids become queries of 20, 20 and 5.
     */
    final int ItemRequestLimit = 20;
    private IStoreRequest delegate = null;
    private Bundle mQueryProducts = null;
    private IInAppBillingService mService = null;
    private Context mContext = null;

    public StoreQueryProducts(IStoreRequest delegate, Bundle bundle, IInAppBillingService service, Context context) {
        this.delegate = delegate;
        this.mQueryProducts = bundle;
        this.mService = service;
        this.mContext = context;
    }

    @Override
    protected Bundle doInBackground(Void... params) {

        try {

            ArrayList<Bundle> bundles = new ArrayList<Bundle>();
            ArrayList<String> skuList = new ArrayList<String>();

            // A missing ITEM_ID_LIST makes itemIds null; the resulting exception is caught and the
            // delegate gets null.
            ArrayList<String> itemIds = mQueryProducts.getStringArrayList("ITEM_ID_LIST");

            // Split the requested ids into chunks of at most ItemRequestLimit per query
            for (int i = 0; i < itemIds.size(); i++) {

                skuList.add(itemIds.get(i));

                // skuList is cleared after each chunk, so this fires exactly when the list reaches
                // 20 entries.
                if (skuList.size() % ItemRequestLimit == 0) {

                    Bundle bundle = new Bundle();
                    // A copy is stored because skuList is cleared and reused right after.
                    bundle.putStringArrayList("ITEM_ID_LIST", (ArrayList<String>) skuList.clone());

                    bundles.add(bundle);
                    skuList.clear();

                }
            }

            // Flushes the last partial chunk; an empty id list yields no queries at all.
            if (skuList.size() > 0) {

                Bundle bundle = new Bundle();
                bundle.putStringArrayList("ITEM_ID_LIST", (ArrayList<String>) skuList.clone());

                bundles.add(bundle);
                skuList.clear();
            }

            Bundle skuDetails = new Bundle();
            ArrayList<String> detailsList = new ArrayList<String>();

            if (mService != null) {

                for (Bundle query : bundles) {
                    skuDetails = mService.getSkuDetails(
                            3, //#billing version
                            mContext.getPackageName(),
                            "inapp",
                            query);

                    // A response without DETAILS_LIST throws here, and the whole result becomes
                    // null.
                    ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                    for (String details : responseList) {
                        detailsList.add(details);
                    }
                }

                // The returned bundle is the last response with its list replaced by the merged
                // one, so its other keys reflect only the final query. With no ids it is a fresh
                // bundle holding an empty list.
                skuDetails.putStringArrayList("DETAILS_LIST", detailsList);

                return skuDetails;

            } else {
                Console.log("Billing", "IInAppBillingService is null");
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Bundle data) {
        super.onPostExecute(data);

        delegate.callback(data);
    }

}
