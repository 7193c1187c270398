package unnamed;

import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The cast node of the expression compiler: where its operand and target type are read. */
public class CastExprTest {

    @Test
    public void bothFormsHandTheirOperandToCodeGeneration() {
        NumberNode one = new NumberNode(1, 404);
        assertSame(one, new CastExpr(324, 0, one).getOperand());

        ExprBase className = new ExprBase(new IdentifierNode("String"));
        IdentifierNode name = new IdentifierNode("name");
        CastExpr cast = new CastExpr(className, 0, name);
        assertSame(name, cast.getOperand());
        assertSame(className, cast.getCastType());
    }
}
