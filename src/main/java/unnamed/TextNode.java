/*
 * Leaf node for a literal string: generate passes the node to the code generator's text handler,
 * and toString wraps the text in double quotes.
 */
package unnamed;

public class TextNode extends ShortNamedNode {

    protected String text;

    public TextNode(String text) {
        super();
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public void generate(final CodeGenerator codeGenerator) {
        codeGenerator.generateText(this);
    }

    @Override
    public String toString() {
        return "\"" + this.text + "\"";
    }
}
