/*
 * Callback contract reporting a changed string value or a toggled boolean.
 */
package unnamed;

public interface ChangeListener {
    public void onValueChanged(String value);
    public void onToggled(boolean val);
}
