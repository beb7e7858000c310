// Stand-in for Google Play Billing's client (written from the app's calls). No Play Store here: a
// connection always sets up, queries answer from what a test's own call put in FakeBilling (nothing
// by default), and a launched purchase flow ends unpaid (USER_CANCELED) unless a test set a purchase
// for that product. Answers come on the main looper, as Play's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /**
     * The context is ignored here, whereas Play Billing's builder keeps it to bind to the Play
     * Store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with a null listener and without enablePendingPurchases, both of which make Play
         * Billing's build throw.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    private static void later(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        later(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        later(() -> {
            List<ProductDetails> found = new ArrayList<>();
            for (QueryProductDetailsParams.Product wanted : params.productList) {
                for (ProductDetails product : FakeBilling.products) {
                    if (product.getProductId().equals(wanted.productId) && product.getProductType().equals(wanted.productType)) {
                        found.add(product);
                    }
                }
            }
            responseListener.onProductDetailsResponse(result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_UNAVAILABLE), found);
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        later(() -> {
            List<Purchase> owned = new ArrayList<>();
            for (Purchase purchase : FakeBilling.owned) {
                if (typeOf(purchase).equals(params.productType)) owned.add(purchase);
            }
            responseListener.onQueryPurchasesResponse(result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_UNAVAILABLE), owned);
        });
    }

    /** A purchase is of its product's type in the catalogue. */
    private static String typeOf(Purchase purchase) {
        for (ProductDetails product : FakeBilling.products) {
            if (purchase.getProducts().contains(product.getProductId())) return product.getProductType();
        }
        return ProductType.INAPP;
    }

    /** The purchase sheet: paid only when a test set a purchase for the product, else closed unpaid. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return result(BillingResponseCode.SERVICE_UNAVAILABLE);
        FakeBilling.launched.add(params);
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        Purchase paid = FakeBilling.payments.remove(productId);
        later(() -> {
            if (paid == null) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            } else {
                FakeBilling.owned.add(paid);
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(paid);
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
            }
        });
        return result(BillingResponseCode.OK);
    }

    /** Consumes an owned purchase by its token; a token of no owned purchase answers ITEM_NOT_OWNED. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        later(() -> {
            boolean removed = FakeBilling.owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
            responseListener.onConsumeResponse(result(removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
        });
    }
}
