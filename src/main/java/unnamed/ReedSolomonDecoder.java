package unnamed;

import com.google.zxing.ChecksumException;

/**
 * <p>Implements Reed-Solomon decoding, as the name implies.</p>
 */
public final class ReedSolomonDecoder {

    public final FiniteField field;

    public ReedSolomonDecoder() {
        this.field = FiniteField.DEFAULT;
    }

    /**
     * <p>Decodes given set of received codewords, which include both data and error-correction
     * codewords. Really, this means it uses Reed-Solomon to detect and correct errors, in-place,
     * in the input.</p>
     *
     * @param received data and error-correction codewords
     * @param twoS number of error-correction codewords available
     * @param erasures positions of known erasures, may be null
     * @return the number of corrected errors
     * @throws ChecksumException if decoding fails for any reason
     */
    public int correct(int[] received, int twoS, int[] erasures) throws ChecksumException {

        FieldPolynomial poly = new FieldPolynomial(field, received);
        int[] syndromeCoefficients = new int[twoS];
        boolean noError = true;
        // Index twoS - i holds the value at exp(i). For twoS = 4, indices 0..3 hold the values at
        // exp(4), exp(3), exp(2) and exp(1).
        for (int i = twoS; i > 0; i--) {
            int eval = poly.evaluateAt(field.exp(i));
            syndromeCoefficients[twoS - i] = eval;
            if (eval != 0) {
                noError = false;
            }
        }
        // All syndromes are zero, so the input is accepted unchanged.
        if (noError) {
            return 0;
        }
        FieldPolynomial knownErrors = field.getOne();
        if (erasures != null) {
            for (int erasure : erasures) {
                int b = field.exp(received.length - 1 - erasure);
                // Add (1 - bx) term:
                FieldPolynomial term = new FieldPolynomial(field, new int[]{field.subtract(0, b), 1});
                knownErrors = knownErrors.multiply(term);
            }
        }
        FieldPolynomial Syndrome = new FieldPolynomial(field, syndromeCoefficients);
        // The monomial of degree twoS is the first operand of the Euclidean algorithm, with the
        // syndrome polynomial as the second.
        FieldPolynomial T = field.buildMonomial(twoS, 1);
        FieldPolynomial[] sigmaOmega = runEuclideanAlgorithm(T, Syndrome, twoS);
        FieldPolynomial sigma = sigmaOmega[0];
        FieldPolynomial omega = sigmaOmega[1];
        int[] errorLocations = findErrorLocations(sigma);
        int[] errorMagnitudes = findErrorMagnitudes(omega, sigma, errorLocations);
        for (int i = 0; i < errorLocations.length; i++) {
            // The log of a location counts from the end of the array. For a length of 10 and a log
            // of 2, the position is 7; a negative position lies outside the input.
            int position = received.length - 1 - field.log(errorLocations[i]);
            if (position < 0) {
                throw ChecksumException.getChecksumInstance();
            }
            received[position] = field.subtract(received[position], errorMagnitudes[i]);
        }
        return errorLocations.length;
    }

    public final int[] findErrorLocations(FieldPolynomial errorLocator) throws ChecksumException {
        // This is a direct application of Chien's search
        int numErrors = errorLocator.getDegree();
        int[] result = new int[numErrors];
        int e = 0;
        // Tries every nonzero field element and stops once enough roots are found; each root's
        // inverse is an error location.
        for (int i = 1; i < field.getSize() && e < numErrors; i++) {
            if (errorLocator.evaluateAt(i) == 0) {
                result[e] = field.inverse(i);
                e++;
            }
        }
        // Fewer roots than the degree means the errors cannot be corrected.
        if (e != numErrors) {
            throw ChecksumException.getChecksumInstance();
        }
        return result;
    }

    public final int[] findErrorMagnitudes(FieldPolynomial errorEvaluator,
                                      FieldPolynomial errorLocator,
                                      int[] errorLocations) {
        // This is directly applying Forney's Formula
        int errorLocatorDegree = errorLocator.getDegree();
        int[] formalDerivativeCoefficients = new int[errorLocatorDegree];
        for (int i = 1; i <= errorLocatorDegree; i++) {
            // Index degree - i holds the derivative term that comes from coefficient i.
            formalDerivativeCoefficients[errorLocatorDegree - i] =
                    field.multiply(i, errorLocator.getCoefficient(i));
        }
        FieldPolynomial formalDerivative = new FieldPolynomial(field, formalDerivativeCoefficients);
        int s = errorLocations.length;
        int[] result = new int[s];
        for (int i = 0; i < s; i++) {
            int xiInverse = field.inverse(errorLocations[i]);
            // Forney's formula: the magnitude is the negated evaluator value divided by the
            // derivative value, both taken at the inverse of the location.
            int numerator = field.subtract(0, errorEvaluator.evaluateAt(xiInverse));
            int denominator = field.inverse(formalDerivative.evaluateAt(xiInverse));
            result[i] = field.multiply(numerator, denominator);
        }
        return result;
    }

    /**
     * Runs the extended Euclidean algorithm to find the error locator and evaluator.
     *
     * @param R number of error-correction codewords; runs until the remainder's degree is below R/2
     * @return the error locator and the error evaluator, in that order
     * @throws ChecksumException if the algorithm terminates early
     */
    public final FieldPolynomial[] runEuclideanAlgorithm(FieldPolynomial a,
                                                    FieldPolynomial b,
                                                    int R) throws ChecksumException {
        // Assume a's degree is >= b's
        if (a.getDegree() < b.getDegree()) {
            FieldPolynomial temp = a;
            a = b;
            b = temp;
        }

        FieldPolynomial rLast = a;
        FieldPolynomial r = b;
        FieldPolynomial tLast = field.getZero();
        FieldPolynomial t = field.getOne();

        // Run Euclidean algorithm until r's degree is less than R/2
        while (r.getDegree() >= R / 2) {
            FieldPolynomial rLastLast = rLast;
            FieldPolynomial tLastLast = tLast;
            rLast = r;
            tLast = t;
            // A zero remainder before the target degree is reached means the syndromes cannot be
            // resolved.
            if (rLast.isZero()) {
                // Oops, Euclidean algorithm already terminated?
                throw ChecksumException.getChecksumInstance();
            }
            r = rLastLast;
            FieldPolynomial q = field.getZero();
            int denominatorLeadingTerm = rLast.getCoefficient(rLast.getDegree());
            int gLeadingCoefficient = field.inverse(denominatorLeadingTerm);
            // Long division: each step cancels the leading term of r, building the quotient q.
            while (r.getDegree() >= rLast.getDegree() && !r.isZero()) {
                int degreeDiff = r.getDegree() - rLast.getDegree();
                int scale = field.multiply(r.getCoefficient(r.getDegree()), gLeadingCoefficient);
                q = q.add(field.buildMonomial(degreeDiff, scale));
                r = r.subtract(rLast.multiplyByMonomial(degreeDiff, scale));
            }
            // Keeps t as the running coefficient of b, using the quotient from this step.
            t = q.multiply(tLast).subtract(tLastLast).negative();
        }
        int sigmaTildeAtZero = t.getCoefficient(0);
        // Sigma is scaled so that its constant term becomes 1, which is impossible when that term
        // is zero.
        if (sigmaTildeAtZero == 0) {
            throw ChecksumException.getChecksumInstance();
        }
        int inverse = field.inverse(sigmaTildeAtZero);
        // Both are scaled by the same factor so that omega stays consistent with the normalized
        // sigma.
        FieldPolynomial sigma = t.multiplyByScalar(inverse);
        FieldPolynomial omega = r.multiplyByScalar(inverse);
        return new FieldPolynomial[]{sigma, omega};
    }
}
