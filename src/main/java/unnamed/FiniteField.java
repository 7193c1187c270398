/*
 * Precomputes the powers of the generator and their inverse map once in the constructor. multiply,
 * inverse and log are therefore table lookups, while add and subtract reduce modulo the size
 * directly. The field also owns the zero and one polynomials that FieldPolynomial returns for
 * trivial results.
 */
package unnamed;

/**
 * Arithmetic modulo a prime, with exponent and log tables for a generator. DEFAULT is the field
 * modulo 929 with generator 3.
 */
public final class FiniteField {
    public static final FiniteField DEFAULT = new FiniteField(929, 3);

    public final int modulus;
    public final int[] expTable;
    public final int[] logTable;
    public final FieldPolynomial zero;
    public final FieldPolynomial one;

    public FiniteField(int modulus, int generator) {
        this.modulus = modulus;
        expTable = new int[modulus];
        logTable = new int[modulus];
        int x = 1;
        // expTable[i] is generator^i mod modulus; with modulus 7 and generator 3 it reads 1, 3, 2,
        // 6, 4, 5, 1.
        for (int i = 0; i < modulus; i++) {
            expTable[i] = x;
            x = (x * generator) % modulus;
        }
        // The last entry repeats expTable[0], so it is left out to keep logTable[1] at 0.
        // logTable[0] stays 0, and log and inverse reject 0 before they read it.
        for (int i = 0; i < modulus - 1; i++) {
            logTable[expTable[i]] = i;
        }
        zero = new FieldPolynomial(this, new int[] {0});
        one = new FieldPolynomial(this, new int[] {1});
    }

    public FieldPolynomial getZero() {
        return zero;
    }

    public FieldPolynomial getOne() {
        return one;
    }

    /** coefficient times x to the degree. */
    public FieldPolynomial buildMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return zero;
        }
        int[] coefficients = new int[degree + 1];
        coefficients[0] = coefficient;
        return new FieldPolynomial(this, coefficients);
    }

    public int add(int a, int b) {
        return (a + b) % modulus;
    }

    public int subtract(int a, int b) {
        return (modulus + a - b) % modulus;
    }

    public int exp(int a) {
        return expTable[a];
    }

    public int log(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        return logTable[a];
    }

    public int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        // Uses g^(m-1) = 1, so the inverse of g^k is g^(m-1-k); with modulus 7, inverse(3) is
        // expTable[5] = 5, and 3*5 = 15 = 1 mod 7.
        return expTable[modulus - logTable[a] - 1];
    }

    public int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        // Logs add modulo modulus - 1, the length of the generator's cycle; with modulus 7, 3*4
        // gives logs 1 + 4 = 5, and expTable[5] = 5 = 12 mod 7.
        return expTable[(logTable[a] + logTable[b]) % (modulus - 1)];
    }

    public int getSize() {
        return modulus;
    }
}
