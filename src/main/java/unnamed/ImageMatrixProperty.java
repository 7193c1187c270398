/*
 * Animation property for an ImageView's image matrix: get copies the view's matrix into one reused
 * Matrix, so each call overwrites the last result.
 */
package unnamed;

import android.graphics.Matrix;
import android.util.Property;
import android.widget.ImageView;

public class ImageMatrixProperty extends Property<ImageView, Matrix> {

	public final Matrix matrix = new Matrix();

	public ImageMatrixProperty() {
		super(Matrix.class, "imageMatrixProperty");
	}

	@Override
	public Matrix get(ImageView object) {
		matrix.set(object.getImageMatrix());
		return matrix;
	}

	@Override
	public void set(ImageView object, Matrix value) {
		object.setImageMatrix(value);
	}
}
