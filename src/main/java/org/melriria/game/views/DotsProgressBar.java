/*
 * Indeterminate progress indicator: centres a 36 by 8 dp image whose background is a frame
 * animation, starts that animation when the view is attached to a window and stops it on detach.
 * The start and stop methods can also be called directly and do nothing if no animation was
 * obtained.
 */
package org.melriria.game.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.melriria.game.R;

import unnamed.UnitUtils;

public class DotsProgressBar extends RelativeLayout {

    public AnimationDrawable dotsAnimation;

    public DotsProgressBar(Context context) {
        super(context);
        initView(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        Resources r = getResources();
        int imageWidth = (int) UnitUtils.dipToPx(r, 36f);
        int imageHeight = (int) UnitUtils.dipToPx(r, 8f);

        // Layout
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        ImageView imageView = new ImageView(context);
        addView(imageView, relativeParams);

        imageView.setBackgroundResource(R.drawable.indeterminate_dots_progress_animation);
        // The drawable resource must be an animation list, since the background is cast to
        // AnimationDrawable; any other drawable type throws during construction.
        dotsAnimation = (AnimationDrawable) imageView.getBackground();
    }

    public void startDotsAnimation() {
        if (dotsAnimation != null) {
            dotsAnimation.start();
        }
    }

    public void stopDotsAnimation() {
        if (dotsAnimation != null) {
            dotsAnimation.stop();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starting here rather than in the constructor means an inflated bar animates only while
        // attached to a window.
        startDotsAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopDotsAnimation();
    }
}
