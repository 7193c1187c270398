package unnamed;

/**
 * A polynomial over a GaloisField; coefficients run from the highest degree down, without
 * leading zeros (zero itself is {0}).
 */
public final class GaloisFieldPolynomial {
    public final GaloisField field;
    public final int[] coefficients;

    public GaloisFieldPolynomial(GaloisField field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int first = 0;
        while (first < coefficients.length - 1 && coefficients[first] == 0) {
            first++;
        }
        int[] stripped = new int[coefficients.length - first];
        System.arraycopy(coefficients, first, stripped, 0, stripped.length);
        this.coefficients = stripped;
    }
}
