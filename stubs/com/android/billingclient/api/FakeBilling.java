// Stand-in for Google Play Billing: the Play Store's side (catalogue, the user's payments and owned
// purchases). Empty unless a test's own call fills it; nothing in the app writes here.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FakeBilling {
    /** The products Play knows. */
    public static final List<ProductDetails> products = new ArrayList<>();
    /** A payment the user makes in the next purchase sheet, by product id. */
    public static final Map<String, Purchase> payments = new HashMap<>();
    /** Purchases the user owns (paid, not yet consumed). */
    public static final List<Purchase> owned = new ArrayList<>();
    /** The purchase sheets launched, in order. */
    public static final List<BillingFlowParams> launched = new ArrayList<>();

    public static void reset() {
        products.clear();
        payments.clear();
        owned.clear();
        launched.clear();
    }

    private FakeBilling() {
    }
}
