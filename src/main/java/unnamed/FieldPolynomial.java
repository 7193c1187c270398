/*
 * Polynomial arithmetic in which every coefficient sum and product goes through the FiniteField,
 * so results stay in its range. Each operation builds a new FieldPolynomial through the
 * constructor, which strips leading zeros; as a result, the degree is the array length minus one
 * and isZero needs to check only the first coefficient. Results with a zero factor come back as
 * the field's shared zero.
 */
package unnamed;

/**
 * A polynomial over a FiniteField; coefficients run from the highest degree down, without
 * leading zeros (zero itself is {0}).
 */
public final class FieldPolynomial {
    public final FiniteField field;
    public final int[] coefficients;

    public FieldPolynomial(FiniteField field, int[] coefficients) {
        // An empty array has no degree; an all-zero array is kept as the single coefficient {0}.
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int first = 0;
        // Stops before the last element so that at least one coefficient remains; e.g. {0, 0, 5,
        // 1} becomes {5, 1}, of degree 1.
        while (first < coefficients.length - 1 && coefficients[first] == 0) {
            first++;
        }
        int[] stripped = new int[coefficients.length - first];
        System.arraycopy(coefficients, first, stripped, 0, stripped.length);
        this.coefficients = stripped;
    }

    public int getDegree() {
        return coefficients.length - 1;
    }

    public boolean isZero() {
        return coefficients[0] == 0;
    }

    /** The coefficient of x to the degree. */
    public int getCoefficient(int degree) {
        // Indexes count from the highest degree; for {5, 1}, degree 0 reads index 1 (value 1) and
        // degree 1 reads index 0 (value 5).
        return coefficients[coefficients.length - 1 - degree];
    }

    public int evaluateAt(int a) {
        if (a == 0) {
            return getCoefficient(0);
        }
        int result = 0;
        // Horner's rule from the highest coefficient: for {5, 1} at a = 2, result goes 0, then 5,
        // then 2*5 + 1 = 11.
        for (int coefficient : coefficients) {
            result = field.add(field.multiply(a, result), coefficient);
        }
        return result;
    }

    public FieldPolynomial add(FieldPolynomial other) {
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }
        // The shorter array is aligned to the low-degree end. The leading diff terms of the longer
        // array are copied unchanged, and the rest are added pairwise; for {1, 2, 3} + {4, 5},
        // diff is 1 and the sum is {1, 6, 8}.
        int[] small = coefficients;
        int[] large = other.coefficients;
        if (small.length > large.length) {
            int[] temp = small;
            small = large;
            large = temp;
        }
        int[] sum = new int[large.length];
        int diff = large.length - small.length;
        System.arraycopy(large, 0, sum, 0, diff);
        for (int i = diff; i < large.length; i++) {
            sum[i] = field.add(small[i - diff], large[i]);
        }
        // Leading terms may cancel to 0 modulo the field size, and the constructor strips them.
        return new FieldPolynomial(field, sum);
    }

    public FieldPolynomial subtract(FieldPolynomial other) {
        return other.isZero() ? this : add(other.negative());
    }

    public FieldPolynomial negative() {
        int[] result = new int[coefficients.length];
        for (int i = 0; i < coefficients.length; i++) {
            // subtract(0, c) gives modulus - c for a nonzero c, and 0 for 0.
            result[i] = field.subtract(0, coefficients[i]);
        }
        return new FieldPolynomial(field, result);
    }

    public FieldPolynomial multiply(FieldPolynomial other) {
        if (isZero() || other.isZero()) {
            return field.getZero();
        }
        int[] a = coefficients;
        int[] b = other.coefficients;
        // Degrees add, so arrays of lengths m and n give m + n - 1 terms; each product a[i]*b[j]
        // is accumulated at index i + j, counted from the top.
        int[] product = new int[a.length + b.length - 1];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < b.length; j++) {
                product[i + j] = field.add(product[i + j], field.multiply(a[i], b[j]));
            }
        }
        return new FieldPolynomial(field, product);
    }

    public FieldPolynomial multiplyByScalar(int scalar) {
        if (scalar == 0) {
            return field.getZero();
        }
        int[] result = new int[coefficients.length];
        for (int i = 0; i < coefficients.length; i++) {
            result[i] = field.multiply(coefficients[i], scalar);
        }
        return new FieldPolynomial(field, result);
    }

    /** This polynomial times coefficient times x to the degree. */
    public FieldPolynomial multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return field.getZero();
        }
        // The extra slots at the end stay 0, which shifts every term up by degree; {5, 1} times
        // 3x^2 gives {15, 3, 0, 0}.
        int[] result = new int[coefficients.length + degree];
        for (int i = 0; i < coefficients.length; i++) {
            result[i] = field.multiply(coefficients[i], coefficient);
        }
        return new FieldPolynomial(field, result);
    }
}
