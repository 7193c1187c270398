/*
 * Holds one barcode result: raw bytes, text, a point list and a language string, plus an optional
 * width and height and the mutable bit count, tag and primary/secondary numbers. The four-argument
 * constructor passes -1 for both sizes, and hasDimensions reads that as no size given.
 */
package unnamed;

import java.util.List;

public final class BarcodeData {
    public final byte[] data;
    public final String text;
    public final List points;
    public final String language;

    public int bitCount;
    public final int width;
    public final int height;

    public Object tag;

    public Integer primary;
    public Integer secondary;

    public BarcodeData(byte[] data, String text, List points, String language) {
        // The argument order is height, then width; both get -1.
        this(data, text, points, language, -1, -1);
    }

    public BarcodeData(byte[] data, String text, List points, String language, int height, int width) {
        this.data = data;
        // The bit count starts at eight per data byte, so 3 bytes give 24 and a null array gives
        // 0; setBitCount can overwrite it later.
        this.bitCount = data == null ? 0 : data.length * 8;
        this.text = text;
        this.points = points;
        this.language = language;
        this.width = width;
        this.height = height;
    }

    public void setSecondary(Integer num) {
        this.secondary = num;
    }

    public void setPrimary(Integer num) {
        this.primary = num;
    }

    public List getPoints() {
        return this.points;
    }

    public String getLanguage() {
        return this.language;
    }

    public int getBitCount() {
        return this.bitCount;
    }

    public Object getTag() {
        return this.tag;
    }

    public void setBitCount(int i) {
        this.bitCount = i;
    }

    public byte[] getData() {
        return this.data;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public String getText() {
        return this.text;
    }

    public void setTag(Object obj) {
        this.tag = obj;
    }

    /**
     * Gives false for the -1 defaults of the short constructor, while a zero size still counts as
     * having dimensions.
     */
    public boolean hasDimensions() {
        return this.width >= 0 && this.height >= 0;
    }
}
