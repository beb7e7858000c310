// Stand-in for Google Play Billing's Purchase: the purchase's JSON as Play gives it (orderId, productIds,
// purchaseToken, obfuscatedAccountId, obfuscatedProfileId, developerPayload, acknowledged, autoRenewing)
// and its signature.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Play Billing's Purchase, this stub has no getters for purchase state, purchase time,
 * package name or quantity, though Play's class reads them from this same JSON.
 */
public final class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json.has("orderId") ? json.optString("orderId") : null;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken", json.optString("token"));
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing");
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) products.add(ids.optString(i));
        } else if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return products;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        String account = json.optString("obfuscatedAccountId", null);
        String profile = json.optString("obfuscatedProfileId", null);
        return account == null && profile == null ? null : new AccountIdentifiers(account, profile);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public static final class AccountIdentifiers {
        private final String obfuscatedAccountId;
        private final String obfuscatedProfileId;

        AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            this.obfuscatedProfileId = obfuscatedProfileId;
        }

        public String getObfuscatedAccountId() {
            return obfuscatedAccountId;
        }

        public String getObfuscatedProfileId() {
            return obfuscatedProfileId;
        }
    }
}
