/*
 * Numeric constant node of an expression tree. It folds arithmetic with another number or a
 * reference into a new NumberNode, and it hands itself to a CodeGenerator when generating. type is
 * a numeric tag that travels with the value.
 */
package unnamed;

public class NumberNode extends ShortNamedNode {

    protected double value;

    protected int type;

    /**
     * Returns null when n is neither a RefNode nor a NumberNode, or when op is unsupported.
     */
    public ShortNamedNode applyOperator(int op, ShortNamedNode n) {
        if (n instanceof RefNode) {
            return applyToRef(op, (RefNode)n);
        } else if (n instanceof NumberNode) {
            return applyToNumber(op, (NumberNode)n);
        } else {
            return null;
        }
    }

    public final NumberNode applyToNumber(int op, NumberNode n) {
        // The result tag is 405 if either operand is 405, otherwise 404. For example, 404 with 405
        // gives 405.
        int resultType = 404;
        if (this.type == 405 || n.type == 405)
            resultType = 405;

        return calculate(op, this.value, n.value, resultType);
    }

    public NumberNode(double v, int t) {
        this.value = v;
        this.type = t;
    }

    /**
     * op is an operator character. Only %, *, +, - and / are handled, and anything else returns
     * null. Double arithmetic means dividing by 0.0 yields infinity or NaN rather than throwing.
     */
    public static NumberNode calculate(int op, double v1, double v2, int t) {
        double v = 0.0d;
        switch(op) {
            case '%': 
                v = v1 % v2;
                break;
            default: 
                return null;
            case '*': 
                v = v1 * v2;
                break;
            case '+': 
                v = v1 + v2;
                break;
            case '-': 
                v = v1 - v2;
                break;
            case '/': 
                v = v1 / v2;
        }

        return new NumberNode(v, t);
    }

    @Override
    public void generate(CodeGenerator gen) {
        gen.visitNumber(this);
    }

    public final NumberNode applyToRef(int op, RefNode r) {
        // With a reference the result keeps this node's own type, and only the RefNode's value is
        // used.
        return calculate(op, this.value, r.value, this.type);
    }

    public double getValue() {
        return this.value;
    }

    public int getType() {
        return this.type;
    }

    public void setValue(double d) {
        this.value = d;
    }

    @Override
    public String toString() {
        return Double.toString(this.value);
    }
}
