package unnamed;

/**
 * <p>
 * This class contains utility methods for performing mathematical operations over
 * the Galois Fields. Operations use a given primitive polynomial in calculations.
 * </p>
 * <p>
 * Elements of the GF are represented as an {@code int}.
 * </p>
 */
public final class GaloisField {

    /**
     * Bit i of each hex value is the x^i coefficient, e.g. 0x13 = 1 0011 = x^4 + x + 1. The size
     * is 2 to the polynomial's degree. The last argument is stored as generatorBase.
     */
    public static final GaloisField FIELD_4096 =
            new GaloisField(0x1069, 4096, 1);  // x^12 + x^6 + x^5 + x^3 + 1
    public static final GaloisField FIELD_1024 =
            new GaloisField(0x409, 1024, 1);   // x^10 + x^3 + 1
    public static final GaloisField FIELD_64 =
            new GaloisField(0x43, 64, 1);      // x^6 + x + 1
    public static final GaloisField FIELD_16 =
            new GaloisField(0x13, 16, 1);      // x^4 + x + 1
    public static final GaloisField FIELD_256_285 =
            new GaloisField(0x11D, 256, 0);    // x^8 + x^4 + x^3 + x^2 + 1
    public static final GaloisField FIELD_256_301 =
            new GaloisField(0x12D, 256, 1);    // x^8 + x^5 + x^3 + x^2 + 1

    public static final GaloisField FIELD_256_DEFAULT = FIELD_256_301;    // x^8 + x^5 + x^3 + x^2 + 1
    public static final GaloisField FIELD_64_DEFAULT = FIELD_64;

    public final int size;
    public final int primitivePolynomial;
    public final int[] expTable;
    public final int[] logTable;
    public final GaloisFieldPolynomial zeroPolynomial;
    public final GaloisFieldPolynomial onePolynomial;
    public final int generatorBase;

    /**
     * Create a representation of GF(size) using the given primitive polynomial.
     *
     * @param primitivePolynomial irreducible polynomial whose coefficients are represented by
     * the bits of an int, where the least-significant bit represents the constant
     * coefficient
     * @param size the size of the field
     * @param generatorBase the generator base of this field
     */
    public GaloisField(int primitivePolynomial, int size, int generatorBase) {
        this.primitivePolynomial = primitivePolynomial;
        this.size = size;
        this.generatorBase = generatorBase;

        expTable = new int[size];
        logTable = new int[size];
        int x = 1;
        // expTable[i] = 2^i. A value that reaches size is reduced by XOR with the polynomial, and
        // the mask keeps it below size. In FIELD_16, 8 << 1 = 16 and 16 ^ 0x13 = 3, so exp(4) = 3.
        for (int i = 0; i < size; i++) {
            expTable[i] = x;
            x <<= 1; // x = x * 2; we're assuming the generator alpha is 2
            if (x >= size) {
                x ^= primitivePolynomial;
                x &= size - 1;
            }
        }
        // Stops before size-1 because exp(size-1) wraps to 1 and would overwrite log(1) = 0.
        for (int i = 0; i < size - 1; i++) {
            logTable[expTable[i]] = i;
        }
        // logTable[0] == 0 but this should never be used
        zeroPolynomial = new GaloisFieldPolynomial(this, new int[]{0});
        onePolynomial = new GaloisFieldPolynomial(this, new int[]{1});
    }

    public GaloisFieldPolynomial getZeroPolynomial() {
        return zeroPolynomial;
    }

    public GaloisFieldPolynomial getOnePolynomial() {
        return onePolynomial;
    }

    /**
     * @return the monomial representing coefficient * x^degree
     */
    public GaloisFieldPolynomial buildPolynomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        // A zero coefficient returns the shared zero polynomial instead of a zero-filled array of
        // length degree+1.
        if (coefficient == 0) {
            return zeroPolynomial;
        }
        int[] coefficients = new int[degree + 1];
        coefficients[0] = coefficient;
        return new GaloisFieldPolynomial(this, coefficients);
    }

    /**
     * @return 2 to the power of a in GF size
     */
    public int exp(int a) {
        // a must lie in 0..size-1, the length of expTable.
        return expTable[a];
    }

    public int log(int a) {
        if (a == 0) {
            throw new IllegalArgumentException();
        }
        return logTable[a];
    }

    public int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        // The inverse is 2^(size-1-log a). For a = 1, log is 0 and expTable[size-1] is 1.
        return expTable[size - logTable[a] - 1];
    }

    public int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        // Exponents add modulo size-1, the order of the multiplicative group. In FIELD_16, 2 * 8 =
        // exp(1+3) = 3.
        return expTable[(logTable[a] + logTable[b]) % (size - 1)];
    }

    public int getSize() {
        return size;
    }

    public int getGeneratorBase() {
        return generatorBase;
    }

    @Override
    public String toString() {
        return "GF(0x" + Integer.toHexString(primitivePolynomial) + ',' + size + ')';
    }

    /**
     * @return the sum of two elements in GF size
     */
    public static int addOrSubtract(int a, int b) {
        // In characteristic 2, every element is its own negative, so both operations are XOR.
        return a ^ b;
    }
}
