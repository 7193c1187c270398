/*
 * Wraps the crop_image_activity layout, whose root view is itself a CropImageView, so the root and
 * crop view fields point to the same object.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.canhub.cropper.CropImageView;

public final class CropImageActivityBinding {
    public final CropImageView rootView;
    public final CropImageView cropImageView;

    public CropImageActivityBinding(CropImageView rootView, CropImageView cropImageView) {
        this.rootView = rootView;
        this.cropImageView = cropImageView;
    }

    public CropImageView getRoot() {
        return this.rootView;
    }

    public static CropImageActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CropImageActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates detached and then adds the view manually when asked; with attachToParent true,
        // parent must be non-null.
        View root = inflater.inflate(LayoutResourceIds.crop_image_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CropImageActivityBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // Any root that is not a CropImageView fails here with ClassCastException.
        CropImageView cropImageView = (CropImageView) rootView;
        return new CropImageActivityBinding(cropImageView, cropImageView);
    }
}
