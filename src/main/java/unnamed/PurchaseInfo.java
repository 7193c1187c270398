package unnamed;

/**
 * A verified purchase as the store sent it: the purchase JSON and the store's signature over it.
 */
public final class PurchaseInfo {
    public final String responseData;
    public final String signature;

    public PurchaseInfo(String responseData, String signature) {
        this.responseData = responseData;
        this.signature = signature;
    }

    public String getResponseData() {
        return responseData;
    }

    public String getSignature() {
        return signature;
    }
}
