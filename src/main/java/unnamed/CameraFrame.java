/*
 * Holds one raw YUV camera frame together with its rotation, pixel format, crop rectangle, scale
 * and mirror flag, and turns it into image forms the caller can use. toImageData rotates the
 * buffer and then crops and scales it. decodeBitmap JPEG-encodes the unrotated buffer, decodes it
 * with subsampling and rotates the decoded result. mapPoint converts a point in the cropped,
 * scaled image back into buffer coordinates. mapPoint reads cropRect, so setCropRect must be
 * called before it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

public class CameraFrame {
    public YuvBuffer buffer;
    public int scale = 1;
    public Rect cropRect;
    public int rotation;
    public int format;
    public boolean mirrored;

    public CameraFrame(byte[] data, int width, int height, int format, int rotation) {
        this.buffer = new YuvBuffer(data, width, height);
        this.rotation = rotation;
        this.format = format;
        // Only the luma plane is checked here, so this is a lower bound. For example, 640x480
        // needs at least 307200 bytes.
        if(width * height > data.length) {
            throw new IllegalArgumentException("Image data does not match the resolution. " + width + "x" + height + " > " + data.length);
        }
    }

    public CroppedImageSource toImageData() {
        YuvBuffer buf = buffer.rotate(rotation);
        YuvBuffer cropped = buf.crop(cropRect, scale);
        return new CroppedImageSource(
                cropped.getData(), cropped.getWidth(), cropped.getHeight(), 0, 0, cropped.getWidth(), cropped.getHeight(), false
        );
    }

    public Bitmap decodeBitmap(Rect cropRect, int inSampleSize) {
        Rect actualRect = cropRect;
        if (cropRect == null) {
            actualRect = new Rect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
        } else if (this.isRotatedSideways()) {
            // For a frame turned 90 or 270 degrees the crop is given in rotated coordinates, so x
            // and y are swapped. For example, Rect(10, 20, 110, 220) becomes Rect(20, 10, 220,
            // 110).
            actualRect = new Rect(cropRect.top, cropRect.left, cropRect.bottom, cropRect.right);
        }

        YuvImage image = new YuvImage(this.buffer.getData(), this.format, this.buffer.getWidth(), this.buffer.getHeight(), (int[])null);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        image.compressToJpeg(actualRect, 90, os);
        byte[] imageBytes = os.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 decodes at half width and half height, that is a quarter of the pixels.
        options.inSampleSize = inSampleSize;
        Bitmap result = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        // The JPEG was made from the unrotated buffer, so the rotation is applied afterwards to
        // the decoded bitmap.
        if (rotation != 0) {
            Matrix rotationMatrix = new Matrix();
            rotationMatrix.postRotate(rotation);
            return Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), rotationMatrix, false);
        } else {
            return result;
        }
    }

    public Point2 mapPoint(Point2 rawPoint) {
        // Example: with scale 2 and a crop at left 100, top 50, raw point (10, 20) maps to (120,
        // 90). If mirrored with buffer width 640, x becomes 520.
        float x = rawPoint.getX() * (float)scale + cropRect.left;
        float y = rawPoint.getY() * (float)scale + cropRect.top;
        if (mirrored) {
            x = this.buffer.getWidth() - x;
        }

        return new Point2(x, y);
    }

    public boolean isRotatedSideways() {
        // 90, 270 and -90 give true; 0, 180 and 360 give false.
        return rotation % 180 != 0;
    }

    public void setCropRect(Rect cropRect) {
        this.cropRect = cropRect;
    }

    public void setMirrored(boolean isMirrored) {
        mirrored = isMirrored;
    }

}
