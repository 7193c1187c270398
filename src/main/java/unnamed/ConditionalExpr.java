/*
 * Represents cond ? then : else as a three-link list node: the condition is the head, and the then
 * and else operands are the heads of the next two links. generate hands the node to the code
 * generator's visitConditionalExpr.
 */
package unnamed;

import javassist.compiler.CompileError;

/* Conditional expression: condition ? then : else. */
public class ConditionalExpr extends ExprBase {
    public ConditionalExpr(ShortNamedNode cond, ShortNamedNode oprd1, ShortNamedNode oprd2) {
        super(cond, new ExprBase(oprd1, new ExprBase(oprd2)));
    }

    public ShortNamedNode getCondExpr() { return head(); }
    public ShortNamedNode getThenExpr() { return tail().head(); }
    public ShortNamedNode getElseExpr() { return tail().tail().head(); }
    /**
     * Replaces the operand in its link, leaving the chain's shape unchanged.
     */
    public void setThenExpr(ShortNamedNode node) { tail().setHead(node); }
    public void setElseExpr(ShortNamedNode node) { tail().tail().setHead(node); }

    @Override
    public String shortName() {
        return "?:";
    }
    @Override
    public void generate(CodeGenerator gen) throws CompileError { gen.visitConditionalExpr(this); }
}
