/*
 * Pages horizontally laid-out views inside a HorizontalScrollView. A swipe moves one page and a
 * short tap is reported to the listener. onTouch only adjusts currentPage and posts PageSnapper,
 * which clamps the index, updates the optional indicator and background text, and smooth-scrolls
 * to the page. Because onTouch returns false, the scroll view's own touch handling keeps running.
 * overScrollBy damps drags past either end and then squeezes the allowed overscroll back to zero.
 * Pages must be added through addPages so their margins match the snap arithmetic.
 */
package org.melriria.game.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import unnamed.UnitUtils;

public class PaginationView extends HorizontalScrollView implements OnTouchListener {

    /**
     * Sole child of the scroll view; every page is added here, not to the scroll view itself.
     */
    public LinearLayout pageContainer;
    /**
     * Pixels a finger may move between down and up and still count as a tap; init replaces this
     * default with UnitUtils.dipToPx of 10.
     */
    public int touchSlop = 10;
    public int screenWidth;
    public float touchDownX;
    public long touchDownTime;
    public long overscrollTime;
    public PageSelectedListener clickListener;
    public DecelerateInterpolator interpolator = new DecelerateInterpolator();
    public boolean overscrolling = false;
    /**
     * Index the next snap scrolls to; after a swipe it may briefly be out of range, and it is
     * clamped before use.
     */
    public int currentPage = 0;
    public PaginationIndicatorView indicatorView;
    public PaginationBackgroundView backgroundView;

    /**
     * Text per page index, shown on backgroundView when that page is snapped to.
     */
    public String pageTexts[];

    public interface PageSelectedListener {
        public void onPageSelected(int index);
    }

    public interface PageChangedListener {

    }

    public PageSnapper snapRunnable = new PageSnapper();

    public PaginationView(Context context) {
        super(context);
        init();
    }

    public PaginationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaginationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public final void init() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        touchSlop = (int) UnitUtils.dipToPx(getResources(), 10.0F);
        pageContainer = new LinearLayout(getContext());
        pageContainer.setOrientation(LinearLayout.HORIZONTAL);
        // removeAllViews is overridden below, so this container stays attached while its pages are
        // cleared.
        addView(pageContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnTouchListener(this);
    }

    public void goToFirstPage() {
        // Does nothing while no page has been added, since setDisplayChild rejects index 0 on an
        // empty container.
        setDisplayChild(0);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a queued snap, including the 500 ms retry loop PageSnapper runs while the width is
        // still zero.
        removeCallbacks(snapRunnable);
    }

    public void removeAllViews() {
        // Clears only the pages and keeps the container as the scroll view's child.
        pageContainer.removeAllViews();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                touchDownX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                boolean didDrag = Math.abs(touchDownX - event.getX()) > touchSlop;
                // A tap is movement within touchSlop in under 200 ms; a still press held longer
                // matches neither branch and changes nothing.
                if (didDrag != true && ((System.currentTimeMillis() - touchDownTime) < 200)) {
                    // Clamped here as well as in PageSnapper because the listener receives the
                    // index directly, without a snap.
                    if (currentPage >= pageContainer.getChildCount()) {
                        currentPage = pageContainer.getChildCount() - 1;
                    } else if (currentPage < 0) {
                        currentPage = 0;
                    }
                    if (clickListener != null) {
                        clickListener.onPageSelected(currentPage);
                    }
                } else if (didDrag) {
                    // Any drag beyond the slop moves exactly one page: a finger ending right of
                    // where it went down goes back, otherwise forward; the snap clamps the result.
                    if (touchDownX < event.getX()) {
                        currentPage--;
                    } else {
                        currentPage++;
                    }
                    post(snapRunnable);
                }
                break;
            default:
                break;
        }
        // Returning false lets the scroll view still follow the finger between down and up.
        return false;
    }

    // Halves touch-driven overscroll and shrinks the allowed overscroll distance over time afterwards.
    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        int newDeltaX = deltaX;
        int maxOverscroll = screenWidth;
        if (isTouchEvent) {
            overscrollTime = AnimationUtils.currentAnimationTimeMillis();
            // Compound assignment truncates toward zero, so a delta of 5 becomes 2 and -5 becomes
            // -2.
            newDeltaX *= 0.5;
            overscrolling = true;
        } else {
            if (overscrolling) {
                // Once a non-touch step moves 2 pixels or less the decay ends and later calls
                // allow the full screen width again; this call still uses the decayed limit.
                if (Math.abs(deltaX) <= 2) {
                    overscrolling = false;
                }
                long eventLength = AnimationUtils.currentAnimationTimeMillis() - overscrollTime;
                // Fraction of the system medium animation time since the last touch-driven
                // overscroll; it can pass 1, hence the cap below.
                float t = eventLength / (float) getResources().getInteger(android.R.integer.config_mediumAnimTime);
                float interpolation = interpolator.getInterpolation(t);
                if (interpolation > 1) {
                    interpolation = 1;
                }
                // At t = 0.5 the default DecelerateInterpolator gives 0.75, leaving a quarter of
                // the screen width as the allowed overscroll.
                maxOverscroll = (int) (maxOverscroll - (maxOverscroll * interpolation));

                if (maxOverscroll < 0) {
                    maxOverscroll = 0;
                }
            }
        }
        return super.overScrollBy(newDeltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverscroll, maxOverScrollY, isTouchEvent);
    }

    public void setOnClickListener(PageSelectedListener listener) {
        this.clickListener = listener;
    }

    public void setPaginationIndicatorView(PaginationIndicatorView indicatorView) {
        this.indicatorView = indicatorView;
    }

    public void setPaginationBackground(PaginationBackgroundView backgroundView, String[] pageTexts) {
        this.backgroundView = backgroundView;
        this.pageTexts = pageTexts;
        if (backgroundView != null && pageTexts != null && pageTexts.length > 0) {
            backgroundView.setText(pageTexts[0]);
        }
    }

    public void setOnPageChangedListener(PageChangedListener listener) {

    }

    public void setDisplayChild(int childIndex) {
        // Out-of-range indices are ignored and leave currentPage unchanged.
        if (childIndex >= 0 && childIndex < pageContainer.getChildCount()) {
            currentPage = childIndex;
            post(snapRunnable);
        }
    }

    public void addPages(View[] views) {
        if (indicatorView != null) {
            // Receives the length of this batch only, not the container's total page count.
            indicatorView.setNumberOfPages(views.length);
        }
        for (int i = 0; i < views.length; i++) {
            View v = views[i];
            // Each view must already carry LinearLayout.LayoutParams; they are edited in place, so
            // adding the same views again doubles the outer margins again.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            if (i == 0) {
                params.leftMargin *= 2;
            }
            if (i == views.length - 1) {
                params.rightMargin *= 2;
            } else {
                // Interior pages keep only their left margin, so neighbouring pages are separated
                // by one margin rather than two.
                params.rightMargin = 0;
            }
            pageContainer.addView(v, params);
        }
    }

    public class PageSnapper implements Runnable {
        public void run() {
            // Not laid out yet, so retry every 500 ms until the view has a width.
            if (getWidth() == 0) {
                postDelayed(this, 500);
                return;
            }
            if (currentPage >= pageContainer.getChildCount()) {
                currentPage = pageContainer.getChildCount() - 1;
            } else if (currentPage < 0) {
                currentPage = 0;
            }
            if (indicatorView != null) {
                indicatorView.setSelected(currentPage);
            }
            if (backgroundView != null && pageTexts != null && pageTexts.length > currentPage) {
                backgroundView.setText(pageTexts[currentPage]);
            }
            View pageToSnapTo = pageContainer.getChildAt(currentPage);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pageToSnapTo.getLayoutParams();
            // The scroll offset is the target page's width plus one margin, times its index, so
            // every page is assumed to share that width and margin; for example, a width of 300
            // with a left margin of 20 puts page 2 at 640.
            int fullPageWidth = params.width + (currentPage == 0 ? params.rightMargin : params.leftMargin);
            int scrollPos = fullPageWidth * currentPage;
            smoothScrollTo(scrollPos, 0);
        }
    }
}
