/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which needs the Play Store
 * app on the device. See BillingClient.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private int responseCode;
    private String debugMessage = "";

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            result.responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            result.debugMessage = debugMessage;
            return this;
        }

        /**
         * Returns the one instance it fills, so later setters alter results already built; Play
         * Billing's build makes a new one.
         */
        public BillingResult build() {
            return result;
        }
    }
}
