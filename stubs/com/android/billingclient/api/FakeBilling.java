// Stand-in for Google Play Billing: the Play Store's side (catalogue, the user's payments and owned
// purchases). Empty unless a test's own call fills it, or a run names its catalogue (-Dbilling.products=FILE,
// a JSON array of products as ProductDetails reads them); nothing in the app writes here.
package com.android.billingclient.api;

import org.json.JSONArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

    static {
        String path = System.getProperty("billing.products");
        if (path != null) {
            try {
                JSONArray catalogue = new JSONArray(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
                for (int i = 0; i < catalogue.length(); i++) products.add(new ProductDetails(catalogue.getJSONObject(i).toString()));
            } catch (Exception e) {
                throw new IllegalStateException("billing.products: " + e.getMessage(), e);
            }
        }
    }

    public static void reset() {
        products.clear();
        payments.clear();
        owned.clear();
        launched.clear();
    }

    private FakeBilling() {
    }
}
