/*
 * Shape wrapper that forwards to a delegate, lowering each lineTo target by offset; e.g. offset 5
 * turns a line to (10, 20) into one to (10, 15).
 */
package unnamed;

public final class OffsetSegment extends Shape {

    public final Shape delegate;
    public final float offset;

    public OffsetSegment(Shape delegate, float offset) {
        this.delegate = delegate;
        this.offset = offset;
    }

    @Override
    public boolean isLinear() {
        return delegate.isLinear();
    }

    @Override
    public void lineTo(float toX, float toY, float controlFactor, PathSink sink) {
        delegate.lineTo(toX, toY - offset, controlFactor, sink);
    }

}
