/*
 * Holds a final int value and a String label, readable directly or through getters.
 */
package unnamed;

public class IntStringPair {

    public final int value;
    public final String label;

    public IntStringPair(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }

}
