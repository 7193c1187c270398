package unnamed;

import javassist.compiler.CompileError;

/**
 * Visits syntax tree nodes, one method per node kind. Each method does nothing here; a generator
 * overrides the ones it handles.
 */
public class CodeGenerator {
    public void visitIdentifier(IdentifierNode node) throws CompileError {
    }

    public void generateText(TextNode node) {
    }

    public void visitPair(Pair node) {
    }

    public void visitNumber(NumberNode node) {
    }

    public void visitRef(RefNode node) {
    }

    public void visitList(ExprBase node) throws CompileError {
    }

    public void visitBinaryExpr(BinaryExpr node) throws CompileError {
    }

    public void visitCast(CastExpr node) throws CompileError {
    }

    public void visitConditionalExpr(ConditionalExpr node) throws CompileError {
    }

    public void visitStatement(StatementNode node) throws CompileError {
    }
}
