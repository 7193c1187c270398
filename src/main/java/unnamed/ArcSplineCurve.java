/*
 * Describes a 2D path through a list of knot times, built from one segment per gap between knots.
 * Each segment is either a straight line or a quarter ellipse traversed at close to constant
 * speed. Every evaluation method finds the first segment whose end time is at or past t. For an
 * arc it calls updateTrig, which caches sin and cos on that segment, and then reads position or
 * velocity from that cache. Outside the knot range a clamped curve extrapolates along the boundary
 * tangent, and an unclamped one pins t to the range. Each arc build overwrites the static
 * ARC_TABLE scratch array, and the per-segment sin/cos cache is shared by every caller of that
 * segment.
 */
package unnamed;

import java.util.Arrays;

public class ArcSplineCurve extends Spline {
    /**
     * When true, evaluate, evaluateWithDerivative and evaluateFloat extrapolate linearly outside
     * the knot range; when false they pin t to the range. derivative and derivativeInto pin t
     * whatever this flag says.
     */
    public boolean clamped = true;
    /**
     * Holds the very array passed to the constructor, since assignment copies only the reference.
     */
    public final double[] knots;
    /**
     * One entry per gap between knot times: segment i runs from times[i] to times[i+1].
     */
    public ArcSegment[] segments;

    /**
     * Fields change meaning by kind. On a linear segment x0..y1 are the endpoints and baseX/baseY
     * are velocities. On an arc, baseX/baseY are anchor coordinates and scaleX/scaleY are signed
     * semi-axes.
     */
    public static class ArcSegment {
        /**
         * Scratch array of 91 cumulative arc-length fractions, one per degree from 0 to 90; every
         * buildTable call overwrites it, so after construction it reflects only the last arc
         * built.
         */
        public static double[] ARC_TABLE = new double[91];
        /**
         * sinAngle and cosAngle are written by updateTrig and read by currentX, currentY,
         * getDerivX and getDerivY, so updateTrig must run first for the wanted t.
         */
        public double sinAngle;
        public double cosAngle;
        public boolean linear = false;
        public boolean reversed;
        public double start;
        public double end;
        public double invSpan;
        public double arcLength;
        public double scaleX;
        public double scaleY;
        /**
         * Arc length divided by duration, the constant speed that getDerivX and getDerivY scale
         * the unit tangent to.
         */
        public double arcScale;
        public double baseX;
        public double baseY;
        /**
         * 101 entries mapping arc-length fraction m/100 to a fraction of the right angle; stays
         * null on linear segments.
         */
        public double[] table;

        public double x0;
        public double y0;
        public double x1;
        public double y1;

        public ArcSegment(int mode, double startTime, double endTime, double startX, double startY, double endX, double endY) {
            boolean isReversed = true;
            // Mode 1 makes a reversed arc, mode 3 a straight line, and any other mode a forward
            // arc.
            if (1 != mode) {
                isReversed = false;
            }
            this.reversed = isReversed;
            this.start = startTime;
            this.end = endTime;
            // Equal start and end times make this infinite.
            this.invSpan = 1.0d / (endTime - startTime);
            if (3 == mode) {
                this.linear = true;
            }
            double dx = endX - startX;
            double dy = endY - startY;
            // A chord with either component under 0.001 is drawn straight, since a quarter ellipse
            // with a near-zero semi-axis collapses to a line.
            if (this.linear || Math.abs(dx) < 0.001d || Math.abs(dy) < 0.001d) {
                this.linear = true;
                this.x0 = startX;
                this.y0 = startY;
                this.x1 = endX;
                this.y1 = endY;
                this.arcLength = Math.hypot(dy, dx);
                this.arcScale = this.arcLength * this.invSpan;
                double span = this.end - this.start;
                // Here baseX/baseY hold velocity per time unit, for example dx = 4 over a span of
                // 2 gives 2, and getConstX/getConstY return that.
                this.baseX = dx / span;
                this.baseY = dy / span;
                return;
            }
            // Quarter ellipse between the two points
            this.table = new double[101];
            // Forward: angle 0 gives (startX, endY - dy) = start and angle π/2 gives (startX + dx,
            // endY) = end. Reversed: angle π/2 gives (endX - dx, startY) = start and angle 0 gives
            // (endX, startY + dy) = end. So a forward arc leaves horizontally and a reversed one
            // vertically.
            this.scaleX = dx * (this.reversed ? -1 : 1);
            this.scaleY = dy * (this.reversed ? 1 : -1);
            this.baseX = this.reversed ? endX : startX;
            this.baseY = this.reversed ? startY : endY;
            // Must run after table is allocated and before arcScale, because it sets arcLength.
            buildTable(startX, startY, endX, endY);
            this.arcScale = this.arcLength * this.invSpan;
        }

        // Builds the lookup table mapping normalized arc length to normalized angle.
        public final void buildTable(double startX, double startY, double endX, double endY) {
            double total = 0.0d;
            double dx = endX - startX;
            double dy = startY - endY;
            double prevX = 0.0d;
            double prevY = 0.0d;
            // Samples the quarter ellipse (sin·dx, cos·dy) at each degree and sums chord lengths;
            // index 0 is never written and stays 0.
            for (int i = 0; i < ARC_TABLE.length; i++) {
                double angle = Math.toRadians((i * 90.0d) / ((double) (ARC_TABLE.length - 1)));
                double sa = Math.sin(angle);
                double ca = Math.cos(angle);
                double px = sa * dx;
                double py = ca * dy;
                if (i > 0) {
                    total += Math.hypot(px - prevX, py - prevY);
                    ARC_TABLE[i] = total;
                }
                prevX = px;
                prevY = py;
            }
            this.arcLength = total;
            // Normalizing makes the last entry 1 and keeps the array ascending, which binarySearch
            // below requires.
            for (int k = 0; k < ARC_TABLE.length; k++) {
                ARC_TABLE[k] = ARC_TABLE[k] / this.arcLength;
            }
            // Inverts the table: for each evenly spaced arc-length fraction p, find the angle
            // fraction that reaches it.
            for (int m = 0; m < this.table.length; m++) {
                double p = m / ((double) (this.table.length - 1));
                int found = Arrays.binarySearch(ARC_TABLE, p);
                if (found >= 0) {
                    this.table[m] = found / ((double) (ARC_TABLE.length - 1));
                } else if (found == -1) {
                    this.table[m] = 0.0d;
                } else {
                    // The insertion index is insert - 1. For example, p = 0.5 with entries 0.49 at
                    // 44 and 0.51 at 45 returns -46, so insert = 46 and the result is (44 + 0.5) /
                    // 90 ≈ 0.494.
                    int insert = -found;
                    this.table[m] = (((double) (insert - 2)) + ((p - ARC_TABLE[insert - 2]) / (ARC_TABLE[insert - 1] - ARC_TABLE[insert - 2]))) / ((double) (ARC_TABLE.length - 1));
                }
            }
        }

        /**
         * Clamps v to [0, 1], so times outside the segment yield its end angles.
         */
        public double tableLookup(double v) {
            if (v <= 0.0d) {
                return 0.0d;
            }
            if (v >= 1.0d) {
                return 1.0d;
            }
            // Linear interpolation: v = 0.255 gives pos 25.5, halfway between table[25] and
            // table[26]; v < 1 keeps i + 1 ≤ 100.
            double pos = v * ((double) (this.table.length - 1));
            int i = (int) pos;
            return this.table[i] + ((this.table[i + 1] - this.table[i]) * (pos - i));
        }

        public double xAt(double t) {
            // Progress is not clamped, so times outside the segment extrapolate along the line;
            // x0..y1 are set only on linear segments.
            double progress = (t - this.start) * this.invSpan;
            return this.x0 + (progress * (this.x1 - this.x0));
        }

        public double yAt(double t) {
            double progress = (t - this.start) * this.invSpan;
            return this.y0 + (progress * (this.y1 - this.y0));
        }

        public void updateTrig(double t) {
            // A reversed arc runs time backward, so its angle falls from π/2 at start to 0 at end.
            if (this.reversed) {
                t = this.end - t;
            } else {
                t -= this.start;
            }
            // The looked-up fraction times π/2 gives the angle; spacing by arc length makes equal
            // time steps cover about equal distance.
            double angle = tableLookup(t * this.invSpan) * 1.5707963267948966d;
            this.sinAngle = Math.sin(angle);
            this.cosAngle = Math.cos(angle);
        }

        public double currentX() {
            return this.baseX + (this.scaleX * this.sinAngle);
        }

        public double currentY() {
            return this.baseY + (this.scaleY * this.cosAngle);
        }

        /**
         * Ignores t and returns baseX, which is the velocity only on a linear segment.
         */
        public double getConstX(double t) {
            return this.baseX;
        }

        public double getConstY(double t) {
            return this.baseY;
        }

        public double getDerivX() {
            // Differentiates (scaleX·sin, scaleY·cos) by angle, normalizes, and scales to
            // arcScale; the sign flips when reversed because the angle then falls as t rises. The
            // magnitude is non-zero because both semi-axes are at least 0.001.
            double sx = this.scaleX * this.cosAngle;
            double sy = (-this.scaleY) * this.sinAngle;
            double mag = Math.hypot(sx, sy);
            return (this.reversed ? -sx : sx) * (this.arcScale / mag);
        }

        public double getDerivY() {
            double sx = this.scaleX * this.cosAngle;
            double sy = (-this.scaleY) * this.sinAngle;
            double mag = Math.hypot(sx, sy);
            return sy * (this.reversed ? -1.0d : 1.0d) * (this.arcScale / mag);
        }
    }

    /**
     * Needs at least two times, plus at least times.length - 1 modes and times.length points; each
     * point row holds x at 0 and y at 1.
     */
    public ArcSplineCurve(int[] modes, double[] times, double[][] points) {
        this.knots = times;
        this.segments = new ArcSegment[(times.length - 1)];
        // prev is the mode handed to ArcSegment, and prev2 is the last arc direction. A linear
        // segment leaves prev2 alone, so a later mode 3 flips relative to the last arc; a leading
        // 3 gives 2.
        int prev = 1;
        int prev2 = 1;
        int i = 0;
        while (true) {
            ArcSegment[] allSegments = this.segments;
            if (i >= allSegments.length) {
                return;
            }
            // 0 = linear, 1 = vertical start, 2 = horizontal start, 3 = flip the previous direction
            int arcMode = modes[i];
            if (1 == arcMode) {
                prev = 1;
                prev2 = 1;
            } else if (2 == arcMode) {
                prev = 2;
                prev2 = 2;
            } else if (3 == arcMode) {
                prev = prev2 == 1 ? 2 : 1;
                prev2 = prev;
            } else if (0 == arcMode) {
                // Any other mode value leaves prev unchanged, so the segment repeats the previous
                // segment's kind.
                prev = 3;
            }
            allSegments[i] = new ArcSegment(prev, times[i], times[i + 1], points[i][0], points[i][1], points[i + 1][0], points[i + 1][1]);
            i++;
        }
    }

    @Override // unnamed.Spline
    public double[] getBreakpoints() {
        return this.knots;
    }

    @Override
    public double evaluate(double t, int i) {
        double start = this.segments[0].start;
        double end = this.segments[this.segments.length - 1].end;
        if (this.clamped) {
            if (t < start) {
                // dt is negative here, so the result moves back along the starting tangent.
                double dt = t - start;
                ArcSegment arcSegment = this.segments[0];
                double rx1;
                double rx2;
                if (arcSegment.linear) {
                    if (i == 0) {
                        rx1 = arcSegment.xAt(start);
                        rx2 = this.segments[0].getConstX(start);
                    } else {
                        rx1 = arcSegment.yAt(start);
                        rx2 = this.segments[0].getConstY(start);
                    }
                    return rx1 + (rx2 * dt);
                }
                // Sets the cache at the start angle so the derivative below is the tangent there.
                arcSegment.updateTrig(start);
                if (i == 0) {
                    rx1 = this.segments[0].currentX();
                    rx2 = this.segments[0].getDerivX();
                    return rx1 + (rx2 * dt);
                }
                rx1 = this.segments[0].currentY();
                rx2 = this.segments[0].getDerivY();
                return rx1 + (rx2 * dt);
            } else if (t > end) {
                double dt = t - end;
                ArcSegment arcSegment = this.segments[this.segments.length - 1];
                // Past the last knot the extrapolation is always linear
                if (arcSegment.linear) {
                    if (i == 0) {
                        double x = arcSegment.xAt(end);
                        return x + (this.segments[this.segments.length - 1].getConstX(end) * dt);
                    }
                    double y = arcSegment.yAt(end);
                    return y + (this.segments[this.segments.length - 1].getConstY(end) * dt);
                }
                arcSegment.updateTrig(end);
                if (i == 0) {
                    return arcSegment.currentX() + (arcSegment.getDerivX() * dt);
                }
                return arcSegment.currentY() + (arcSegment.getDerivY() * dt);
            }
        } else if (t < start) {
            t = start;
        } else if (t > end) {
            t = end;
        }
        // The first segment whose end is at or past t wins, so a time on a shared knot uses the
        // earlier segment.
        for (int j = 0; j < this.segments.length; j++) {
            ArcSegment arcSegment2 = this.segments[j];
            if (t <= arcSegment2.end) {
                if (arcSegment2.linear) {
                    if (i == 0) {
                        return arcSegment2.xAt(t);
                    }
                    return arcSegment2.yAt(t);
                }
                arcSegment2.updateTrig(t);
                if (i == 0) {
                    return this.segments[j].currentX();
                }
                return this.segments[j].currentY();
            }
        }
        // Reached only when t is NaN, since every comparison with NaN is false.
        return Double.NaN;
    }

    @Override
    public void evaluateWithDerivative(double t, double[] out) {
        double start = this.segments[0].start;
        double end = this.segments[this.segments.length - 1].end;
        int i = 0;
        if (this.clamped) {
            if (t < start) {
                double dt = t - start;
                if (this.segments[0].linear) {
                    out[0] = this.segments[0].xAt(start) + (this.segments[0].getConstX(start) * dt);
                    out[1] = this.segments[0].yAt(start) + (this.segments[0].getConstY(start) * dt);
                    return;
                }
                this.segments[0].updateTrig(start);
                out[0] = this.segments[0].currentX() + (this.segments[0].getDerivX() * dt);
                out[1] = this.segments[0].currentY() + (dt * this.segments[0].getDerivY());
                return;
            } else if (t > end) {
                double dt = t - end;
                if (this.segments[this.segments.length - 1].linear) {
                    out[0] = this.segments[this.segments.length - 1].xAt(end) + (this.segments[this.segments.length - 1].getConstX(end) * dt);
                    out[1] = this.segments[this.segments.length - 1].yAt(end) + (this.segments[this.segments.length - 1].getConstY(end) * dt);
                    return;
                }
                // Passing t instead of end yields the same angle, because tableLookup clamps the
                // normalized time.
                this.segments[this.segments.length - 1].updateTrig(t);
                out[0] = this.segments[this.segments.length - 1].currentX() + (this.segments[this.segments.length - 1].getDerivX() * dt);
                out[1] = this.segments[this.segments.length - 1].currentY() + (dt * this.segments[this.segments.length - 1].getDerivY());
                return;
            }
        } else {
            if (t < start) {
                t = start;
            }
            if (t > end) {
                t = end;
            }
        }
        while (true) {
            ArcSplineCurve.ArcSegment[] allSegments = this.segments;
            if (i < allSegments.length) {
                ArcSplineCurve.ArcSegment arcSegment = allSegments[i];
                if (t <= arcSegment.end) {
                    if (arcSegment.linear) {
                        out[0] = this.segments[i].xAt(t);
                        out[1] = this.segments[i].yAt(t);
                        return;
                    }
                    arcSegment.updateTrig(t);
                    out[0] = this.segments[i].currentX();
                    out[1] = this.segments[i].currentY();
                    return;
                }
                i++;
            } else {
                // A NaN t leaves out unchanged.
                return;
            }
        }
    }

    @Override
    public void evaluateFloat(double t, float[] out) {
        double start = this.segments[0].start;
        double end = this.segments[this.segments.length - 1].end;
        int i = 0;
        if (this.clamped) {
            if (t < start) {
                double dt = t - start;
                if (this.segments[0].linear) {
                    out[0] = (float) (this.segments[0].xAt(start) + (this.segments[0].getConstX(start) * dt));
                    out[1] = (float) (this.segments[0].yAt(start) + (this.segments[0].getConstY(start) * dt));
                    return;
                }
                this.segments[0].updateTrig(start);
                out[0] = (float) (this.segments[0].currentX() + (this.segments[0].getDerivX() * dt));
                out[1] = (float) (this.segments[0].currentY() + (dt * this.segments[0].getDerivY()));
                return;
            } else if (t > end) {
                double dt = t - end;
                if (this.segments[this.segments.length - 1].linear) {
                    out[0] = (float) (this.segments[this.segments.length - 1].xAt(end) + (this.segments[this.segments.length - 1].getConstX(end) * dt));
                    out[1] = (float) (this.segments[this.segments.length - 1].yAt(end) + (this.segments[this.segments.length - 1].getConstY(end) * dt));
                    return;
                }
                this.segments[this.segments.length - 1].updateTrig(t);
                out[0] = (float) (this.segments[this.segments.length - 1].currentX() + (this.segments[this.segments.length - 1].getDerivX() * dt));
                out[1] = (float) (this.segments[this.segments.length - 1].currentY() + (dt * this.segments[this.segments.length - 1].getDerivY()));
                return;
            }
        } else {
            if (t < start) {
                t = start;
            } else if (t > end) {
                t = end;
            }
        }
        while (true) {
            ArcSplineCurve.ArcSegment[] allSegments = this.segments;
            if (i < allSegments.length) {
                ArcSplineCurve.ArcSegment arcSegment = allSegments[i];
                if (t <= arcSegment.end) {
                    if (arcSegment.linear) {
                        out[0] = (float) this.segments[i].xAt(t);
                        out[1] = (float) this.segments[i].yAt(t);
                        return;
                    }
                    arcSegment.updateTrig(t);
                    out[0] = (float) this.segments[i].currentX();
                    out[1] = (float) this.segments[i].currentY();
                    return;
                }
                i++;
            } else {
                return;
            }
        }
    }

    @Override
    public double derivative(double t, int i) {
        double start = this.segments[0].start;
        double end = this.segments[this.segments.length - 1].end;
        if (t < start) {
            t = start;
        }
        if (t > end) {
            t = end;
        }
        for (int j = 0; j < this.segments.length; j++) {
            ArcSplineCurve.ArcSegment arcSegment = this.segments[j];
            if (t <= arcSegment.end) {
                if (arcSegment.linear) {
                    if (i == 0) {
                        return arcSegment.getConstX(t);
                    }
                    return arcSegment.getConstY(t);
                }
                arcSegment.updateTrig(t);
                if (i == 0) {
                    return this.segments[j].getDerivX();
                }
                return this.segments[j].getDerivY();
            }
        }
        return Double.NaN;
    }

    @Override
    public void derivativeInto(double t, double[] out) {
        double start = this.segments[0].start;
        double end = this.segments[this.segments.length - 1].end;
        if (t < start) {
            t = start;
        } else if (t > end) {
            t = end;
        }
        for (int i = 0; i < this.segments.length; i++) {
            ArcSplineCurve.ArcSegment arcSegment = this.segments[i];
            if (t <= arcSegment.end) {
                if (arcSegment.linear) {
                    out[0] = arcSegment.getConstX(t);
                    out[1] = this.segments[i].getConstY(t);
                    return;
                }
                arcSegment.updateTrig(t);
                out[0] = this.segments[i].getDerivX();
                out[1] = this.segments[i].getDerivY();
                return;
            }
        }
    }
}
