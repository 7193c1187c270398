/*
 * Wraps a row-major byte array of width × height luminance values. rotate and crop both read that
 * array and build a new YuvBuffer with its own array and size; rotate returns this unchanged for a
 * zero turn. crop takes source coordinates and a sampling step, so rotating first means the rect
 * must be in the rotated frame.
 */
package unnamed;

import android.graphics.Rect;

/**
 * A camera frame's luminance (the Y plane of its YUV data) that can be rotated and cropped.
 */
public final class YuvBuffer {
    public final byte[] data;
    public final int width;
    public final int height;

    public YuvBuffer(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The luminance turned clockwise by 0, 90, 180 or 270 degrees. */
    public YuvBuffer rotate(int degrees) {
        // Brings any angle into 0–359: -90 becomes 270, and 450 becomes 90.
        int turn = ((degrees % 360) + 360) % 360;
        if (turn == 0) {
            return this;
        }
        // A quarter turn swaps the dimensions, so a 4×2 frame becomes 2×4.
        boolean sideways = turn == 90 || turn == 270;
        int newWidth = sideways ? height : width;
        int newHeight = sideways ? width : height;
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int nx;
                int ny;
                if (turn == 90) {
                    // For 90 degrees, source row y becomes column height-1-y. In a 4×2 frame,
                    // pixel (0,0) lands at (1,0), the top right of the 2×4 result.
                    nx = height - 1 - y;
                    ny = x;
                } else if (turn == 180) {
                    nx = width - 1 - x;
                    ny = height - 1 - y;
                } else {
                    nx = y;
                    ny = width - 1 - x;
                }
                // The index uses the new width, because the destination rows have the rotated
                // length.
                rotated[ny * newWidth + nx] = data[y * width + x];
            }
        }
        return new YuvBuffer(rotated, newWidth, newHeight);
    }

    /** The rect's luminance, taking every scale-th pixel of each scale-th row. */
    public YuvBuffer crop(Rect rect, int scale) {
        // A scale of 0 or less is treated as 1, which copies every pixel.
        int step = Math.max(scale, 1);
        // Integer division drops the remainder: a rect 100 wide with scale 3 gives 33 columns.
        int newWidth = rect.width() / step;
        int newHeight = rect.height() / step;
        byte[] cropped = new byte[newWidth * newHeight];
        for (int y = 0; y < newHeight; y++) {
            // The offset of the sampled source row's first pixel at rect.left. Each column then
            // steps by scale.
            int source = (rect.top + y * step) * width + rect.left;
            for (int x = 0; x < newWidth; x++) {
                cropped[y * newWidth + x] = data[source + x * step];
            }
        }
        return new YuvBuffer(cropped, newWidth, newHeight);
    }
}
