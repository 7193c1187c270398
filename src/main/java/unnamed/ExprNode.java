package unnamed;

/**
 * A list node of a given type.
 */
public class ExprNode extends ExprBase {
    protected int type;

    public ExprNode(int type, ShortNamedNode head, ExprBase tail) {
        super(head, tail);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
