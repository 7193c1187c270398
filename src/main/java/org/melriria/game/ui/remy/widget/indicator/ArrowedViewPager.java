/*
 * Wraps a data-bound layout that holds a ViewPager and a CircleIndicator, and mirrors the pager's
 * scroll position into a PageIndex model bound to that layout. The constructors inflate the
 * binding and look up the pager. setAdapter hands one adapter to the binding, the pager and the
 * indicator, then returns to the first page. The page listener is registered only between attach
 * and detach, so pageObserver is updated only while the view is in a window. LayoutPagerAdapter
 * supplies pages by inflating one layout resource per page.
 */
package org.melriria.game.ui.remy.widget.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import me.relex.circleindicator.CircleIndicator;

import org.melriria.game.R;

import unnamed.PageIndex;
import androidx.viewpager.widget.PagerAdapter;
import unnamed.RemyWidgetIndicatorBinding;

public class ArrowedViewPager
extends FrameLayout {
public ViewPager pager;
/**
 * initViews replaces this initial instance, and the replacement is the one bound to the layout and
 * returned by getPageObserver.
 */
public PageIndex pageObserver = new PageIndex();
public RemyWidgetIndicatorBinding binding;
public ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener(){
@Override
public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
// ViewPager passes the index of the leftmost visible page, so while dragging from page 2 toward
// page 3 the observer keeps seeing 2.
pageObserver.setPage(position);
}
};

public final void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
// With attachToParent set to true, the inflated root becomes a child of this FrameLayout.
binding = RemyWidgetIndicatorBinding.inflate(LayoutInflater.from(context), this, true);
pageObserver = new PageIndex();
binding.setPagerModel(pageObserver);
// onAttachedToWindow, setAdapter and every paging method dereference pager, so it has to be found
// here, during construction.
pager = binding.getRoot().findViewById(R.id.pager);
}

public ArrowedViewPager(Context context) {
this(context, null);
}
public ArrowedViewPager(Context context, AttributeSet attrs) {
this(context, attrs, 0);
}
public ArrowedViewPager(Context context, AttributeSet attrs, int defStyle) {
super(context, attrs, defStyle);
initViews(context, attrs, defStyle);
}

@Override
public void onAttachedToWindow() {
super.onAttachedToWindow();
pager.addOnPageChangeListener(pageChangeListener);
}
@Override
public void onDetachedFromWindow() {
super.onDetachedFromWindow();
pager.removeOnPageChangeListener(pageChangeListener);
}

public void setAdapter(PagerAdapter adapter) {
// The adapter also serves as the indicator model in the binding, and the pager gets it before the
// indicator is tied to the pager, so the indicator sees the new adapter.
binding.setIndicatorModel(adapter);
pager.setAdapter(adapter);
CircleIndicator indicator = binding.getRoot().findViewById(R.id.page_indicator);
indicator.setViewPager(pager);
pager.setCurrentItem(0);
invalidate();
}
/**
 * Behaves the same as setCurrentItem(int, boolean).
 */
public void moveToPage(int page, boolean animate) {
pager.setCurrentItem(page, animate);
}
public void setCurrentItem(int page) {
pager.setCurrentItem(page);
}
public void setCurrentItem(int page, boolean animate) {
pager.setCurrentItem(page, animate);
}
public int getCurrentItem() {
return pager.getCurrentItem();
}

public PageIndex getPageObserver() {
return pageObserver;
}

public ViewPager getPager() {
return pager;
}

public static abstract class LayoutPagerAdapter extends PagerAdapter {
public int[] layoutIds;
public LayoutPagerAdapter(int... layoutIds) {
// An explicit null array becomes an empty one, so getCount returns 0 instead of throwing.
this.layoutIds = layoutIds;
if (layoutIds == null) this.layoutIds = new int[0];
}

@Override
public boolean isViewFromObject(View view, Object object) {
// instantiateItem returns the page view itself as the key object, so an identity check matches a
// view to its page.
return view == object;
}
@Override
public int getCount() {
return layoutIds.length;
}
@Override
public Object instantiateItem(ViewGroup container, int position) {
// Inflating with attachToRoot false and then calling addView applies the container's layout params
// while adding the view exactly once.
View v = LayoutInflater.from(container.getContext()).inflate(layoutIds[position], container, false);
container.addView(v);
return v;
}
@Override
public void destroyItem(ViewGroup container, int position, Object object) {
container.removeView((View) object);
}
}

}
