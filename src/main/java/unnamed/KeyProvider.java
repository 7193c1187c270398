package unnamed;

/**
 * Holds the encoded billing public key that BillingService decodes with R.string.billing_key. The
 * key is not part of this source, so this build has none: the decoded key is empty and no
 * purchase signature verifies.
 */
public final class KeyProvider {
    public static final KeyProvider INSTANCE = new KeyProvider();

    public int[] getKey() {
        return new int[0];
    }
}
