/*
 * Syntax tree node for a statement, tagged by an integer operator id, with an optional first node
 * and a chained operand list. Code generation dispatches to the generator's visitStatement.
 */
package unnamed;

import javassist.compiler.CompileError;

public class StatementNode extends ExprBase implements ExprVisitor {


    protected int operatorId;

    public StatementNode(int operatorId, ShortNamedNode operator, ExprBase operands) {
        super(operator, operands);
        this.operatorId = operatorId;
    }

    public StatementNode(int operatorId, ShortNamedNode operator) {
        super(operator);
        this.operatorId = operatorId;
    }

    public StatementNode(int operatorId) {
        // The operator node is null.
        this(operatorId, null);
    }

    public static StatementNode createBinary(int operatorId, ShortNamedNode operator, ShortNamedNode expression) {
        final ExprBase expressionList = new ExprBase(expression);
        // The operand list holds only the one expression.
        return new StatementNode(operatorId, operator, expressionList);
    }

    public static StatementNode createTernary(
            int operator,
            ShortNamedNode assignment,
            ShortNamedNode expression,
            ShortNamedNode identifier) {
        // Operands are chained as the expression, then the identifier.
        final ExprBase expressionList = new ExprBase(expression, new ExprBase(identifier));
        return new StatementNode(operator, assignment, expressionList);
    }

    @Override
    public void accept(final CodeGenerator gen) throws CompileError {
        gen.visitStatement(this);
    }

    @Override
    public String describe() {
        // Ids below 128 print as a character and others as numbers: 43 gives "stmnt:+" and 300
        // gives "stmnt:300".
        if (this.operatorId < 128) {
            return "stmnt:" + (char) this.operatorId;
        }
        return "stmnt:" + this.operatorId;
    }

    public int getOperatorId() {
        return this.operatorId;
    }
}
