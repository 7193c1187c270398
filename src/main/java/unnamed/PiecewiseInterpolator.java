/*
 * Interpolates linearly through sample points, where xValues holds the positions and each row of
 * yValues holds one value per dimension. The knot search expects xValues in ascending order.
 * Outside the sampled range, values either follow the slope of the end segment (extrapolate, the
 * default) or hold the end row. interpolate returns a single column, interpolateInto and
 * interpolateFloats fill a caller's array, and slopeAt and slopesInto give the slope of the
 * segment at t. Extrapolation in the array methods writes its slopes into the shared slopeBuffer
 * field on each call.
 */
package unnamed;

public class PiecewiseInterpolator extends Spline {
    public PiecewiseInterpolator( double[] xValues, double[][] yValues ) {
        // The first row sets the number of dimensions, so every row must have at least that many
        // columns.
        int dimensions = yValues[ 0 ].length;
        this.slopeBuffer = new double[ dimensions ];
        this.xValues = xValues;
        this.yValues = yValues;
        // smoothing is set to 0 only when there are more than two dimensions; otherwise it keeps
        // its NaN default.
        if ( dimensions > 2 ) {
            double previous = 0.0D;
            double previousCopy = 0.0D;

            // the distances are computed but never used
            int i = 0;
            while ( i < xValues.length ) {
                double value = yValues[ i ][ 0 ];
                if ( i > 0 ) {
                    Math.hypot( value - previous, value - previousCopy );
                }

                i++;
                previous = value;
                // previousCopy is assigned after previous has been updated, so on each pass both
                // hold the same value.
                previousCopy = previous;
            }

            this.smoothing = 0.0D;
        }
    }

    /**
     * Example with x = {0, 10} and column values {2, 6}: t = 2.5 gives fraction 0.25 and 2·0.75 +
     * 6·0.25 = 3; t = 15 gives 6 + 5·0.4 = 8 with extrapolate, or 6 without.
     */
    @Override
    public double interpolate( double t, int column ) {
        double[] x = this.xValues;
        int count = x.length;
        if ( this.extrapolate ) {
            double first = x[ 0 ];
            if ( t <= first ) {
                // The extrapolated line uses the slope of the first segment, because slopeAt
                // clamps t into range.
                return this.yValues[ 0 ][ column ] + (t - first) * this.slopeAt( first, column );
            }

            int last = count - 1;
            double lastX = x[ last ];
            if ( t >= lastX ) {
                return this.yValues[ last ][ column ] + (t - lastX) * this.slopeAt( lastX, column );
            }
        } else {
            if ( t <= x[ 0 ] ) {
                return this.yValues[ 0 ][ column ];
            }

            int last = count - 1;
            if ( t >= x[ last ] ) {
                return this.yValues[ last ][ column ];
            }
        }

        // An exact knot returns its row directly; otherwise the first segment whose right end is
        // above t is blended.
        for ( int i = 0; i < count - 1; i++ ) {
            double x0 = this.xValues[ i ];
            if ( t == x0 ) {
                return this.yValues[ i ][ column ];
            }

            double x1 = this.xValues[ i + 1 ];
            if ( t < x1 ) {
                double fraction = (t - x0) / (x1 - x0);
                double[][] y = this.yValues;
                return y[ i ][ column ] * (1.0D - fraction) + y[ i + 1 ][ column ] * fraction;
            }
        }

        // Reached only when no comparison holds, for example when t is NaN.
        return 0.0D;
    }

    /**
     * out must have room for at least as many entries as the first row has columns.
     */
    @Override
    public void interpolateInto( double t, double[] out ) {
        double[] x = this.xValues;
        int count = x.length;
        int dimensions = this.yValues[ 0 ].length;
        if ( this.extrapolate ) {
            double first = x[ 0 ];
            if ( t <= first ) {
                // The slopes go into slopeBuffer, so that array is overwritten on every
                // extrapolating call.
                this.slopesInto( first, this.slopeBuffer );

                for ( int k = 0; k < dimensions; k++ ) {
                    out[ k ] = this.yValues[ 0 ][ k ] + (t - this.xValues[ 0 ]) * this.slopeBuffer[ k ];
                }

                return;
            }

            int last = count - 1;
            double lastX = x[ last ];
            if ( t >= lastX ) {
                this.slopesInto( lastX, this.slopeBuffer );

                for ( int k = 0; k < dimensions; k++ ) {
                    out[ k ] = this.yValues[ last ][ k ] + (t - this.xValues[ last ]) * this.slopeBuffer[ k ];
                }

                return;
            }
        } else {
            if ( t <= x[ 0 ] ) {
                for ( int k = 0; k < dimensions; k++ ) {
                    out[ k ] = this.yValues[ 0 ][ k ];
                }

                return;
            }

            int last = count - 1;
            if ( t >= x[ last ] ) {
                for ( int k = 0; k < dimensions; k++ ) {
                    out[ k ] = this.yValues[ last ][ k ];
                }

                return;
            }
        }

        for ( int i = 0; i < count - 1; i++ ) {
            // At an exact knot the row is copied here; the segment test below then writes it again
            // with fraction 0.
            if ( t == this.xValues[ i ] ) {
                for ( int k = 0; k < dimensions; k++ ) {
                    out[ k ] = this.yValues[ i ][ k ];
                }
            }

            double x1 = this.xValues[ i + 1 ];
            if ( t < x1 ) {
                double x0 = this.xValues[ i ];
                double fraction = (t - x0) / (x1 - x0);

                for ( int k = 0; k < dimensions; k++ ) {
                    double[][] y = this.yValues;
                    out[ k ] = y[ i ][ k ] * (1.0D - fraction) + y[ i + 1 ][ k ] * fraction;
                }

                return;
            }
        }
    }

    /**
     * Same steps as interpolateInto, with each result narrowed to float.
     */
    @Override
    public void interpolateFloats( double t, float[] out ) {
        double[] x = this.xValues;
        int count = x.length;
        int dimensions = this.yValues[ 0 ].length;
        if ( this.extrapolate ) {
            double first = x[ 0 ];
            if ( t <= first ) {
                this.slopesInto( first, this.slopeBuffer );

                for ( int k = 0; k < dimensions; k++ ) {
                    out[ k ] = (float) (this.yValues[ 0 ][ k ] + (t - this.xValues[ 0 ]) * this.slopeBuffer[ k ]);
                }

                return;
            }

            int last = count - 1;
            double lastX = x[ last ];
            if ( t >= lastX ) {
                this.slopesInto( lastX, this.slopeBuffer );

                for ( int k = 0; k < dimensions; k++ ) {
                    out[ k ] = (float) (this.yValues[ last ][ k ] + (t - this.xValues[ last ]) * this.slopeBuffer[ k ]);
                }

                return;
            }
        } else {
            if ( t <= x[ 0 ] ) {
                for ( int k = 0; k < dimensions; k++ ) {
                    out[ k ] = (float) this.yValues[ 0 ][ k ];
                }

                return;
            }

            int last = count - 1;
            if ( t >= x[ last ] ) {
                for ( int k = 0; k < dimensions; k++ ) {
                    out[ k ] = (float) this.yValues[ last ][ k ];
                }

                return;
            }
        }

        for ( int i = 0; i < count - 1; i++ ) {
            if ( t == this.xValues[ i ] ) {
                for ( int k = 0; k < dimensions; k++ ) {
                    out[ k ] = (float) this.yValues[ i ][ k ];
                }
            }

            double x1 = this.xValues[ i + 1 ];
            if ( t < x1 ) {
                double x0 = this.xValues[ i ];
                double fraction = (t - x0) / (x1 - x0);

                for ( int k = 0; k < dimensions; k++ ) {
                    double[][] y = this.yValues;
                    out[ k ] = (float) (y[ i ][ k ] * (1.0D - fraction) + y[ i + 1 ][ k ] * fraction);
                }

                return;
            }
        }
    }

    /**
     * Clamps t into [first, last], then takes the first segment whose right end is at or above t.
     * With x = {0, 10, 20}, t = 10 uses the segment 0..10, so an interior knot gets the slope on
     * its left.
     */
    @Override
    public double slopeAt( double t, int column ) {
        double[] x = this.xValues;
        int count = x.length;
        double first = x[ 0 ];
        if ( t < first ) {
            t = first;
        } else {
            double lastX = x[ count - 1 ];
            if ( t >= lastX ) {
                t = lastX;
            }
        }

        for ( int i = 0; i < count - 1; i++ ) {
            double x1 = this.xValues[ i + 1 ];
            if ( t <= x1 ) {
                // Two equal neighbouring x values give a width of 0 and a non-finite slope.
                double width = x1 - this.xValues[ i ];
                double[][] y = this.yValues;
                double start = y[ i ][ column ];
                return (y[ i + 1 ][ column ] - start) / width;
            }
        }

        // A single sample point has no segment, so its slope is 0.
        return 0.0D;
    }

    /**
     * Same segment choice as slopeAt, applied to every dimension; with a single point, out is left
     * untouched.
     */
    @Override
    public void slopesInto( double t, double[] out ) {
        double[] x = this.xValues;
        int count = x.length;
        int dimensions = this.yValues[ 0 ].length;
        double first = x[ 0 ];
        if ( t <= first ) {
            t = first;
        } else {
            double lastX = x[ count - 1 ];
            if ( t >= lastX ) {
                t = lastX;
            }
        }

        for ( int i = 0; i < count - 1; i++ ) {
            double x1 = this.xValues[ i + 1 ];
            if ( t <= x1 ) {
                double width = x1 - this.xValues[ i ];

                for ( int k = 0; k < dimensions; k++ ) {
                    double[][] y = this.yValues;
                    double start = y[ i ][ k ];
                    out[ k ] = (y[ i + 1 ][ k ] - start) / width;
                }

                break;
            }
        }
    }

    @Override
    public double[] getXValues() {
        return this.xValues;
    }

    /**
     * The constructor stores the caller's arrays here by reference.
     */
    public double[] xValues;
    public double[][] yValues;
    public double[] slopeBuffer;
    public double smoothing = Double.NaN;
    /**
     * When false, values outside the range hold the end rows instead of following the end slopes.
     */
    public boolean extrapolate = true;
}
