/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which needs the Play Store
 * app on the device. See BillingClient.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A store product, read from its JSON (productId, price, freeTrialPeriod). */
public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String originalJson) {
        this.originalJson = originalJson;
        JSONObject parsed;
        try {
            parsed = new JSONObject(originalJson);
        } catch (JSONException e) {
            parsed = new JSONObject();
        }
        this.json = parsed;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return json.optString("productId", null);
    }

    public String getPrice() {
        return json.optString("price", null);
    }

    /** The free trial as an ISO 8601 period, e.g. "P7D"; null when the product has none. */
    public String getFreeTrialPeriod() {
        return json.optString("freeTrialPeriod", null);
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
