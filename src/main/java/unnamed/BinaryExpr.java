/*
 * AST node for an operator with two operands. create wraps the second operand in an ExprBase, and
 * accept dispatches to the generator's visitBinaryExpr.
 */
package unnamed;

import javassist.compiler.CompileError;

/**
 * AST node for an operator applied to two operands.
 */
public class BinaryExpr extends ExprNode {
	public BinaryExpr(int type, ShortNamedNode theArrayType, ExprBase init) {
		super(type, theArrayType, init);
	}

	public static BinaryExpr create(int type, ShortNamedNode className,
	        ShortNamedNode arguments) {
		return new BinaryExpr(type, className, new ExprBase(arguments));
	}

	@Override
	public void accept(CodeGenerator v) throws CompileError { v.visitBinaryExpr(this); }
}
