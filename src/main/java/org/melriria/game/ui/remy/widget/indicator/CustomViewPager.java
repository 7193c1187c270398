/*
 * A ViewPager that shrinks pages, and optionally fades them, as they move away from the centre.
 * When the height spec is not exact, it also sizes its own height to the current page. init turns
 * off child and padding clipping so neighbouring pages show through the padding, installs the
 * pager itself as its page transformer, and keeps three pages on each side alive. onMeasure
 * measures normally first, then measures again with an exact height of page plus top/bottom decor
 * plus vertical padding. The page height is cached while it is nonzero.
 */
package org.melriria.game.ui.remy.widget.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager implements ViewPager.PageTransformer {
/**
 * lastWidthSpec feeds measureChildHeight; a currentChildHeight of 0 means no page has been
 * measured yet, which triggers a new measurement.
 */
public int lastWidthSpec, currentChildHeight = 0, decorHeight = 0;
public float minScale = 0.8f;
public boolean animationEnabled = true, fadeEnabled = false;
public float fadeFactor = 0.5f;

public CustomViewPager(Context context) {
super(context);
init(null);
}
public CustomViewPager(Context context, AttributeSet attrs) {
super(context, attrs);
init(attrs);
}
public final void init(AttributeSet attrs) {
setClipChildren(false);
setClipToPadding(false);
setOverScrollMode(OVER_SCROLL_NEVER);
setPageTransformer(false, this);
setOffscreenPageLimit(3);
}

public void setAnimationEnabled(boolean animationEnabled) {
this.animationEnabled = animationEnabled;
}

public void setFadeEnabled(boolean fadeEnabled) {
this.fadeEnabled = fadeEnabled;
}

public void setFadeFactor(float fadeFactor) {
this.fadeFactor = fadeFactor;
}

@Override
public void transformPage(View page, float position) {
// When animation is disabled, the method returns without touching the pages, so they keep whatever
// scale and alpha they last received.
if (!animationEnabled) return;
float scaleFactor;
float alphaFactor;
float absPos = Math.abs(position);
// Pages more than one page away are held at minScale, and at fadeFactor when fading is on.
if (absPos > 1) {
scaleFactor = minScale;
alphaFactor = (fadeEnabled ? fadeFactor : 1);
} else {
// Linear between the centre and one page away: at position 0.5 with minScale 0.8 the scale is 0.9,
// and with fading on and fadeFactor 0.5 the alpha is 0.75.
scaleFactor = 1 - (1 - minScale) * Math.abs(position);
alphaFactor = (fadeEnabled ? 1 - (1 - fadeFactor) * Math.abs(position) : 1);
}
page.setScaleX(scaleFactor);
page.setScaleY(scaleFactor);
page.setAlpha(alphaFactor);
}

public final int measureChildHeight(View child) {
// The width is constrained the way the parent would constrain it from the child's layout width,
// and the height is unspecified so the child reports its natural height.
child.measure(ViewGroup.getChildMeasureSpec(lastWidthSpec, getPaddingLeft() + getPaddingRight(), child.getLayoutParams().width),
MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
return child.getMeasuredHeight();
}

@Override
public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
// This first pass measures the decor children, so their getMeasuredHeight values are valid in the
// loop below.
super.onMeasure(widthMeasureSpec, heightMeasureSpec);
lastWidthSpec = widthMeasureSpec;
int mode = MeasureSpec.getMode(heightMeasureSpec);
if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
// Once a nonzero height is cached, later passes reuse both it and decorHeight without measuring
// again.
if (currentChildHeight == 0) {
decorHeight = 0;
for (int i = 0; i < getChildCount(); i++) {
View child = getChildAt(i);
LayoutParams lp = (LayoutParams) child.getLayoutParams();
if (lp != null && lp.isDecor) {
int vgrav = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
boolean isTopOrBottom = vgrav == Gravity.TOP || vgrav == Gravity.BOTTOM;
if (isTopOrBottom) {
decorHeight += child.getMeasuredHeight();
}
}
}
// Takes the child whose index equals the current item; if there is none, the height stays 0 and
// the next measure pass tries again.
View child = getChildAt(getCurrentItem());
if (child != null) {
currentChildHeight = measureChildHeight(child);
}
}
// Example: a 300 px page, 40 px of top/bottom decor and 10 px of padding on each side give an
// exact height of 360.
heightMeasureSpec = MeasureSpec.makeMeasureSpec(currentChildHeight + decorHeight + getPaddingBottom() + getPaddingTop(), MeasureSpec.EXACTLY);
}

super.onMeasure(widthMeasureSpec, heightMeasureSpec);
}
}
