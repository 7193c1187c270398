package unnamed;

import javassist.compiler.CompileError;

/**
 * A list node: a head node and the list that follows it. A node is handed to a CodeGenerator
 * through generate, which goes through accept and then visit, so that a subclass overrides the one
 * it needs.
 */
public class ExprBase extends ShortNamedNode {
    protected ShortNamedNode head;
    protected ExprBase tail;

    public ExprBase(ShortNamedNode head, ExprBase tail) {
        this.head = head;
        this.tail = tail;
    }

    public ExprBase(ShortNamedNode head) {
        this(head, null);
    }

    public ShortNamedNode head() {
        return head;
    }

    public ExprBase tail() {
        return tail;
    }

    public void setHead(ShortNamedNode node) {
        this.head = node;
    }

    @Override
    public ShortNamedNode getLeft() {
        return head;
    }

    @Override
    public ShortNamedNode getRight() {
        return tail;
    }

    @Override
    public void setLeft(ShortNamedNode node) {
        this.head = node;
    }

    @Override
    public void generate(CodeGenerator generator) throws CompileError {
        accept(generator);
    }

    public void accept(CodeGenerator generator) throws CompileError {
        visit(generator);
    }

    public void visit(CodeGenerator generator) throws CompileError {
        generator.visitList(this);
    }

    public String describe() {
        return "list";
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(<").append(describe()).append('>');
        for (ExprBase list = this; list != null; list = list.tail) {
            sb.append(' ').append(list.head == null ? "<null>" : list.head.toString());
        }
        return sb.append(')').toString();
    }
}
