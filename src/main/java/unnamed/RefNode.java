/*
 * Leaf node holding a long constant and an int type; code generation passes it to visitRef, and it
 * prints as its decimal value.
 */
package unnamed;

/**
 * An integer constant node.
 */
public class RefNode extends ShortNamedNode {
    protected long value;
    protected int type;

    public RefNode(long value, int type) {
        this.value = value;
        this.type = type;
    }

    public long getValue() {
        return value;
    }

    @Override
    public void generate(CodeGenerator gen) {
        gen.visitRef(this);
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
