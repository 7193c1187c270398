package unnamed;

import javassist.compiler.CompileError;

/**
 * Cast expression.
 */
public class CastExpr extends ExprBase implements ExprVisitor {
    protected int castType; // token id of the target type, 307 for a class name
    protected int arrayDim;

    /**
     * Class-name form: the class name is the left side, and the operand sits inside the right-hand
     * wrapper.
     */
    public CastExpr(ExprBase className, int arrayDim, ShortNamedNode node) {
        super(className, new ExprBase(node));
        castType = 307;
        this.arrayDim = arrayDim;
    }

    /**
     * Primitive form: type is the target token id, null is passed as the left side, and the operand
     * sits inside the right-hand wrapper.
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

    public ShortNamedNode getOperand() {
        // Reads the operand out of the ExprBase wrapper built in the constructors.
        return getRight().getLeft();
    }

    public ShortNamedNode getCastType() {
        // The class name of the class-name form; null in the primitive form.
        return getLeft();
    }

    public int getCastTypeCode() {
        return castType;
    }
}
