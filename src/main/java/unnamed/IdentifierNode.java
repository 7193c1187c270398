/*
 * AST node for a single identifier, which toString returns unchanged; generate hands the node to
 * the code generator's visitIdentifier.
 */
package unnamed;

import javassist.compiler.CompileError;

public class IdentifierNode extends ShortNamedNode {

	protected String identifier;

	public IdentifierNode(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Lets the given code generator visit this identifier node.
	 */
	@Override
	public void generate(CodeGenerator gen) throws CompileError {
		gen.visitIdentifier(this);
	}

	public String getIdentifier() {
		return identifier;
	}

	@Override
	public String toString() {
		return identifier;
	}

}
