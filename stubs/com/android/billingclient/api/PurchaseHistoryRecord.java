/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which needs the Play Store
 * app on the device. See BillingClient.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A purchase as the store signs it: its JSON (productId) and the signature over that JSON. */
public class PurchaseHistoryRecord {
    private final String originalJson;
    private final String signature;

    public PurchaseHistoryRecord(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        try {
            skus.add(new JSONObject(originalJson).getString("productId"));
        } catch (JSONException e) {
            // A purchase without a product id names no product.
        }
        return skus;
    }
}
