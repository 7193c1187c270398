/*
 * Serializable base for nodes that can print themselves and emit code through a CodeGenerator.
 * getLeft and getRight return null and setLeft ignores its argument unless a subclass overrides
 * them.
 */
package unnamed;

import java.io.Serializable;

import javassist.compiler.CompileError;

public abstract class ShortNamedNode
        implements Serializable {

    public String shortName() {
        String cn = getClass().getName();
        // Keeps only the text after the last '.', so "a.b.Foo" becomes "Foo". A nested class keeps
        // its '$' part.
        return cn.substring(cn.lastIndexOf('.') + 1);
    }

    @Override
    public abstract String toString();

    public abstract void generate(CodeGenerator codegen)
            throws CompileError;

    public ShortNamedNode getLeft() {
        return null;
    }

    public ShortNamedNode getRight() {
        return null;
    }

    public void setLeft(ShortNamedNode expr) {
    }

}
