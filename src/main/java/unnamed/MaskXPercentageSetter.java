/*
 * Declares one method taking a float percentage; implementers decide its effect.
 */
package unnamed;

public interface MaskXPercentageSetter {
    void setMaskXPercentage(float percentage);
}
