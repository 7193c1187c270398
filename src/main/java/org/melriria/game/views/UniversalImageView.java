package org.melriria.game.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import unnamed.AppUtils;
import unnamed.Logger4;
import org.melriria.game.R;

public class UniversalImageView extends androidx.appcompat.widget.AppCompatImageView implements ImageLoadingListener {

    public static final String TAG = AppUtils.getClassName(UniversalImageView.class);

    public final ImageLoader imageLoader;

    /**
     * -1 means no placeholder; any other value is used as a drawable id when loading starts.
     */
    public int placeholderResId = -1;

    public UniversalImageView(Context context) {
        this(context, null);
    }

    public UniversalImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setPlaceholderResId(final int placeholderResId) {
        this.placeholderResId = placeholderResId;
    }

    public UniversalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        imageLoader = ImageLoader.getInstance();

        if (attrs != null && !isInEditMode()) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.UniversalImageView, 0, 0);

            // Index 0 is the first attribute of the UniversalImageView styleable, read as a path
            // whose file name picks a drawable.
            String png = a.getString(0);
            a.recycle();

            if (TextUtils.isEmpty(png)) return;

            // Only an exception yields -1. A name with no matching drawable gets the platform's
            // "not found" id of 0, which the check below also rejects.
            int resourceId = getResourceId(png);

            if (resourceId != -1 && resourceId != 0) setImageResource(resourceId);
        }
    }

    @Override
    public void setImageResource(int resId) {
        final String uri = "drawable://" + resId;
        setImageUri(uri);
    }

    public final boolean isCurrentUri(final String uri) {
        if (getTag() != null) {
            // Assumes any tag on this view is a String; a tag of another type throws
            // ClassCastException.
            final String tag = (String) getTag();
            return uri.equals(tag);
        } else {
            return false;
        }
    }

    public final int getResourceId(String png) {
        try {
            String[] parts = png.split("/");
            // Takes the last path segment and removes .png, so a/b/ball.png looks up drawable
            // ball; replace removes every occurrence, not just a suffix.
            String last = parts[parts.length - 1].replace(".png", "");
            return getResources().getIdentifier(last, "drawable", getContext().getPackageName());

        } catch (Exception e) {
            Logger4.error(TAG, "Handled - getResourceId:" + e, e);
        }
        return -1;
    }

    @Override
    public void onLoadingStarted(String url, View view) {
        if (placeholderResId != -1 && !isCurrentUri(String.valueOf(placeholderResId))) {
            // super is required here: this class's own setImageResource would start a new loader
            // request instead of showing the drawable.
            super.setImageResource(placeholderResId);
            setTag(String.valueOf(placeholderResId));
        }
    }

    /**
     * On failure the placeholder and its tag stay, so a later call with the same URI loads again.
     */
    @Override
    public void onLoadingFailed(String url, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String url, View view, Bitmap loadedBitmap) {
        // A null bitmap leaves the image and the tag as they were.
        if (loadedBitmap != null) {
            setImageBitmap(loadedBitmap);
            // Recording the URL makes setImageUri skip this URI until the tag changes.
            setTag(url);
        }
    }

    public void setImageUri(final String uri) {
        if (!TextUtils.isEmpty(uri)) {
            if (!isCurrentUri(uri)) {
                // Two requests start, both reporting to this view's callbacks. The display request
                // uses a NonViewAware that is not bound to this view, so its bitmap reaches the
                // view only through onLoadingComplete.
                imageLoader.loadImage(uri, this);
                final ImageSize targetSize = new ImageSize(0, 0);
                final NonViewAware aware = new NonViewAware(targetSize, ViewScaleType.FIT_INSIDE);
                imageLoader.displayImage(uri, aware, this);
            }
        }
    }

    @Override
    public void onLoadingCancelled(String url, View view) {
    }
}
