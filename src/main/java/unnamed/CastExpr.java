package unnamed;

import javassist.compiler.CompileError;

/**
 * Cast expression.
 */
public class CastExpr extends ExprBase implements ExprVisitor {
    protected int castType; // token id of the target type, 307 for a class name
    protected int arrayDim;

    /**
     * Class-name form: the operand is the left side, and the type node sits inside the right-hand
     * wrapper.
     */
    public CastExpr(ExprBase expr, int arrayDim, ShortNamedNode node) {
        super(expr, new ExprBase(node));
        castType = 307;
        this.arrayDim = arrayDim;
    }

    /**
     * Primitive form: type is the target token id, and null is passed as the left side.
     */
    public CastExpr(int type, int arrayDim, ShortNamedNode node) {
        super(null, new ExprBase(node));
        castType = type;
        this.arrayDim = arrayDim;
    }

    @Override
    public void visit(CodeGenerator generator) throws CompileError {
        generator.visitCast(this);
    }

    @Override
    public String describe() {
        // For example "cast:307:1" for a one-dimensional class-name cast.
        return "cast:" + castType + ":" + arrayDim;
    }

    public int getArrayDim() {
        return arrayDim;
    }

    public ExprBase getOperand() {
        // Assumes the left side is an ExprBase; anything else throws ClassCastException.
        return (ExprBase) getLeft();
    }

    public ShortNamedNode getCastType() {
        // Reads the type node out of the ExprBase wrapper built in the constructors.
        return getRight().getLeft();
    }

    public int getCastTypeCode() {
        return castType;
    }
}
