/*
 * Loads the plan artwork into the monthly and yearly image views once, on the first global layout
 * after registration, using Universal Image Loader with rounded corners. It first removes itself
 * from the monthly image's view tree observer, which is the observer DialogStartTrialActivity
 * registers it on.
 */
package org.melriria.game.ui;

import android.content.res.Resources;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import unnamed.Preconditions4;
import unnamed.UnitUtils;

public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ImageView monthImage;
    public final ImageView yearImage;
    public final DialogStartTrialActivity activity;

    public GlobalLayoutListener(final ImageView monthImage, ImageView yearImage, DialogStartTrialActivity activity) {


        this.monthImage = monthImage;
        this.yearImage = yearImage;
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {


        // Removing first limits this to a single run; left registered, every later layout pass
        // would reload both images.
        monthImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        Resources resources = activity.getResources();
        Preconditions4.checkNotNullExpressionValue(resources, "resources");
        // The corner radius is 15dp converted to pixels for the screen density, and memory and
        // disk caching are both off for these loads.
        builder.displayer(new RoundedBitmapDisplayer((int) UnitUtils.dipToPx(resources, 15.0F))).cacheInMemory(false).cacheOnDisk(false);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Both views get the same drawable URI, each with its own options object built from the
        // one builder.
        imageLoader.displayImage("drawable://2131231298", monthImage, builder.build());
        imageLoader.displayImage("drawable://2131231298", yearImage, builder.build());
    }
}
