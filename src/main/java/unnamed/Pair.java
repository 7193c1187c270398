/*
 * Cons-style node holding a left and a right child. Generation dispatches to the generator's
 * visitPair.
 */
package unnamed;

public class Pair extends ShortNamedNode {

    protected ShortNamedNode left;
    protected ShortNamedNode right;

    public Pair(ShortNamedNode left, ShortNamedNode right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public String toString() {
        // Prints as (<Pair> left . right), and a null side prints as <null> instead of throwing.
        return "(<Pair> " + (left == null ? "<null>" : left.toString()) + " . " + (right == null ? "<null>" : right.toString()) + ")";
    }

    @Override
    public void generate(CodeGenerator gen) {
        gen.visitPair(this);
    }

    @Override
    public ShortNamedNode getLeft() {
        return left;
    }

    @Override
    public void setLeft(ShortNamedNode left) {
        this.left = left;
    }

    @Override
    public ShortNamedNode getRight() {
        return right;
    }

}
