/*
 * Passes the given layout straight to the TextFieldBoxBase constructor and adds nothing.
 */
package unnamed;

public class TextFieldBoxLayout extends TextFieldBoxBase {
    public TextFieldBoxLayout(com.google.android.material.textfield.a boxLayout) {
        super(boxLayout);
    }
}
