package unnamed;

import java.math.BigInteger;

/**
 * A value that can be read as a BigInteger.
 */
public interface PendingStateSource {
    BigInteger toBigInteger();
}
