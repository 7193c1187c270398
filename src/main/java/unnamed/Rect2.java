/*
 * Mutable integer rectangle stored as a left/top corner plus width and height.
 */
package unnamed;

public class Rect2 {

    public int left;
    public int top;
    public int width;
    public int height;

    public void setBounds(final int left, final int top, final int width, final int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public boolean contains(int x, int y) {
        // Right and bottom edges are exclusive: left 0 and width 10 contain x 9 but not x 10.
        return x >= left && x < (left+width) && y >= top && y < (top+height);
    }

    public int getCenterX() {
        // Integer division rounds down: left 0 and width 5 give 2.
        return left + width/2;
    }

    public int getCenterY() {
        return top + height / 2;
    }
}
