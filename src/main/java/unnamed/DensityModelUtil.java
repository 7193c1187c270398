/*
 * Picks, from several Gaussian mixture models, the one under which a single reading is most
 * likely. selectBestDensity builds each component's log density from one-by-one la4j matrices and
 * adds the log of the component weight. It then merges the components through the shared
 * companion's logSumExp and compares the totals across models. logDeterminants is a separate
 * helper that turns covariances into values through a Cholesky factor and a triangular solve.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.melriria.game.data.model.DensityModel;
import org.la4j.LinearAlgebra;
import org.la4j.Matrix;
import org.la4j.decomposition.CholeskyDecompositor;
import org.la4j.matrix.SparseMatrix;

public abstract class DensityModelUtil {

    public static final String LOG_TAG = AppUtils.makeLogTag(DensityModelUtil.class);

    public static final DensityModelUtil.Companion companion = new DensityModelUtil.Companion();


    public static final class Companion {

        public Companion() {
        }

        /**
         * Needs a non-empty list: the first element is the fallback result, and an empty list
         * throws from get(0).
         */
        public final DensityModel selectBestDensity(ArrayList densities, double reading) {
            DensityModel best = (DensityModel)densities.get(0);
            // Zero stands for no score yet, so the first model always takes over, and so does the
            // model scored after any model whose score was exactly 0.0.
            double bestLogDensity = 0.0D;
            double[] readingValues = new double[]{reading};
            Iterator density = densities.iterator();

            while (true) {
                while (true) {
                    DensityModel dens;
                    double[] logDensities;
                    double logDensity;
                    do {
                        if (!density.hasNext()) {
                            return best;
                        }

                        dens = (DensityModel) density.next();
                        Matrix v = SparseMatrix.from1DArray(1, 1, readingValues);
                        logDensities = new double[dens.getCholesky().length];
                        int componentCount = dens.getCholesky().length;

                        for (int k = 0; k < componentCount && k < dens.getMean().length; ++k) {
                            Matrix a = SparseMatrix.from1DArray(1,1, new double[]{dens.getCholesky()[k]});
                            Matrix b = SparseMatrix.from1DArray(1,1, new double[]{dens.getMean()[k]});
                            // Gives (reading - mean) * cholesky, whose square is the Mahalanobis
                            // term; e.g. reading 1, mean 0, cholesky 1 gives 0 - 0.5 * (1 + ln 2π)
                            // ≈ -1.419, a normal log density with the Cholesky entry acting as
                            // inverse standard deviation.
                            Matrix gauss = v.multiply(a).subtract(b.multiply(a));
                            double vSVal = gauss.multiply(gauss).toRowVector().get(0);
                            // A 1x1 diagonal product is the Cholesky entry itself, so a zero entry
                            // gives negative infinity and a negative entry gives NaN.
                            logDensity = Math.log(a.diagonalProduct());
                            logDensities[k] = logDensity + -0.5D * (vSVal + (double) 1 * Math.log(6.283185307179586D));
                        }

                        double[] logWeighted = new double[dens.getWeight().length];
                        int densityCount = logDensities.length;

                        for (int k = 0; k < densityCount && k < dens.getWeight().length; ++k) {
                            logDensity = logDensities[k] + Math.log(dens.getWeight()[k]);
                            logWeighted[k] = logDensity;
                        }

                        logDensity = DensityModelUtil.companion.logSumExp(logWeighted);
                    } while(!(bestLogDensity == 0.0D) && !(logDensity > bestLogDensity));

                    bestLogDensity = logDensity;
                    best = dens;
                }
            }
        }

        /**
         * Shifts every term by the maximum before exponentiating and adds it back afterwards,
         * keeping exp in range; e.g. [-1, -1] gives -1 + ln 2 ≈ -0.307. A single entry is returned
         * unchanged.
         */
        public final double logSumExp(double[] inferenceTrace) {
            if (inferenceTrace.length == 1) {
                return inferenceTrace[0];
            } else {
                Double max = kotlin.collections.ArraysKt.maxOrNull(inferenceTrace);
                Iterable indices = kotlin.collections.ArraysKt.getIndices(inferenceTrace);
                Collection finiteIndices = new ArrayList();
                Iterator iterator = indices.iterator();

                while (iterator.hasNext()) {
                    Object index = iterator.next();
                    int position = ((Number) index).intValue();
                    // If every term is negative infinity, the sum stays 0 and the result is
                    // negative infinity.
                    boolean finite = inferenceTrace[position] != Double.NEGATIVE_INFINITY;
                    if (finite) {
                        finiteIndices.add(index);
                    }
                }

                indices = (Iterable)finiteIndices;
                double sumOfDensities = 0.0;

                double res;
                for (Iterator it = indices.iterator(); it.hasNext(); sumOfDensities += Math.exp(inferenceTrace[((Number) it.next()).intValue()] - max)) {
                }


                if (max != null) {
                    res = max + Math.log(sumOfDensities);
                } else {
                    res = inferenceTrace[0];
                }

                return res;
            }
        }

        /**
         * Each output is 1/sqrt(covariance): the Cholesky factor of [c] is sqrt(c), and solving
         * against the unit vector inverts it; e.g. 4 gives 0.5.
         */
        public final double[] logDeterminants(double[] covariances) {
            double[] det = new double[covariances.length];
            int j = 0;

            for (int count = covariances.length; j < count; ++j) {
                Matrix sigma = SparseMatrix.from1DArray(1, 1, new double[]{covariances[j]});
                Matrix[] d = (new CholeskyDecompositor(sigma)).decompose();
                Matrix a = SparseMatrix.identity(1);
                det[j] = d[0].withSolver(LinearAlgebra.FORWARD_BACK_SUBSTITUTION).solve(a.getColumn(0)).get(0);
            }

            return det;
        }
    }
}
