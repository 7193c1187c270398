/*
 * Draws a three-point triangle derived from a radius and reports it as a closed shape.
 */
package unnamed;

public final class TriangleShape extends Shape {
    public final float radius;

    public TriangleShape(float radius) {
        this.radius = radius - 0.001f;
    }

    @Override
    public void drawPath(float point, float centerX, float centerY, PathSink pathSink) {
        // base equals hypotenuse, r√2/2. For a stored radius of 1, the apex sits near y -0.414 and
        // the corners at x ±0.707 from centerX, y 0.293; y comes from the radius alone.
        float hypotenuse = (float) (radius * Math.sqrt(2.0) / 2.0);
        float base = (float) Math.sqrt(Math.pow(radius, 2.0) - Math.pow(hypotenuse, 2.0));

        pathSink.moveTo(centerX - hypotenuse,
                (float) -(radius * Math.sqrt(2.0) - radius) + base);
        pathSink.lineTo(centerX, (float) -(radius * Math.sqrt(2.0) - radius));
        pathSink.lineTo(centerX + hypotenuse,
                (float) -(radius * Math.sqrt(2.0) - radius) + base);
    }

    @Override
    public boolean isClosed() {
        return true;
    }
}
