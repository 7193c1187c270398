/*
 * An immutable span with a left and top position plus an offset and length; its end is precomputed
 * as offset plus length.
 */
package unnamed;

public final class Region {

    public final int left;
    public final int top;
    public final int offset;
    public final int length;
    public final int end;

    /**
     * Arguments come in the order left, offset, length, top; offset 3 and length 4 give an end of
     * 7.
     */
    public Region(final int left, final int offset, final int length, final int top) {
        this.left = left;
        this.top = top;
        this.offset = offset;
        this.length = length;
        this.end = offset + length;
    }

    public int getLeft() {
        return this.left;
    }

    public int getTop() {
        return this.top;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getLength() {
        return this.length;
    }

    public int getEnd() {
        return this.end;
    }

}
