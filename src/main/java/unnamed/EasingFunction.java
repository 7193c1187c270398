package unnamed;

/**
 * An easing curve given by its definition string: its value and slope at x.
 */
public abstract class EasingFunction {
    public String definition;

    public abstract double evaluate(double x);

    public abstract double derivative(double x);

    @Override
    public String toString() {
        return definition;
    }
}
