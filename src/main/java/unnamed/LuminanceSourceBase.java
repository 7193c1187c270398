package unnamed;

/**
 * Base of the luminance sources that zxing's binarizers read, on zxing's LuminanceSource.
 */
public abstract class LuminanceSourceBase extends com.google.zxing.LuminanceSource {
    protected LuminanceSourceBase(int width, int height) {
        super(width, height);
    }
}
