/*
 * Shows, in a settings row, the avatar whose URL is kept in cached settings, using Universal Image
 * Loader's shared instance. The constructor prepares a fallback bitmap and the display options.
 * Each onBindView finds the imgUpload view, turns the cached URL template into its small size and
 * starts an asynchronous load. AvatarLoadingListener then puts the finished bitmap on that view.
 */
package org.melriria.game.views.preference;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.melriria.game.R;
import org.melriria.game.views.CircularImageView;

import unnamed.ObjectCache;

public class ImageViewPreference extends Preference {
    public ImageView avatarView;
    public Bitmap defaultBitmap;
    public ImageLoadingListener imageLoadingListener = new AvatarLoadingListener();
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions displayOptions;

    public ImageViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (defaultBitmap == null)
            defaultBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.avatarhome);

        // Empty URLs and failed loads both show the avatarhome drawable; loaded images are cached
        // on disk and drawn with rounded corners of radius 5.
        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.avatarhome)
                .showImageOnFail(R.drawable.avatarhome).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(5)).build();
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        avatarView = (ImageView) view.findViewById(R.id.imgUpload);
        // The template's %SIZE% marker is replaced with small before loading. contains checks the
        // whole string, so a URL holding http anywhere, https included, is passed on unchanged; an
        // empty URL also takes the else branch and gets the empty-URI image.
        String imgUrl = ObjectCache.loadSettings().getUser_avatar_image_url().replace("%SIZE%", "small");
        // Scheme-relative URLs get an explicit http scheme
        if (!TextUtils.isEmpty(imgUrl) && !imgUrl.contains("http"))
            imageLoader.displayImage("http:" + imgUrl, avatarView, displayOptions, imageLoadingListener);
        else
            imageLoader.displayImage(imgUrl, avatarView, displayOptions, imageLoadingListener);
    }

    public static class AvatarLoadingListener extends SimpleImageLoadingListener {

        /**
         * The view is cast to CircularImageView, so the imgUpload view in the bound layout must be
         * one, or a ClassCastException is thrown when a load completes.
         */
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ((CircularImageView) view).setImageBitmap(loadedImage);
        }
    }
}
