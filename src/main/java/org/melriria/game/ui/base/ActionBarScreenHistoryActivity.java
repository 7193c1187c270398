/*
 * Gives screen-history activities a toolbar-backed action bar and routes all action bar use
 * through a wrapper. createContentView inflates the layout, registers the toolbar as the support
 * action bar, keeps the divider view and sends toolbar navigation clicks to onBackPressed;
 * onCreate then hands the fragment container to a subclass hook. getSupportActionBar returns the
 * ToolbarActionBar wrapper, whose methods fetch the real bar through actionBarOf and
 * getSuperActionBar on every call, and whose show and hide also toggle the divider. Screens the
 * history fragment reports as ready reach showMessage, which sets a white title for LiveView
 * fragments.
 */
package org.melriria.game.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import org.melriria.game.R;

import unnamed.ActionBarScreenHistoryBinding;
import unnamed.BaseFragment;
import unnamed.BaseScreen;
import unnamed.LiveView;
import unnamed.Navigator;
import unnamed.TypeProvider;

public abstract class ActionBarScreenHistoryActivity<Screen extends TypeProvider, Nav extends Navigator, ViewModel extends BaseScreen>
        extends ScreenHistoryActivity<Screen, Nav, ViewModel> {

    /**
     * Returned by the getSupportActionBar override so callers get this wrapper; each call is forwarded to the
     * superclass action bar through actionBarOf.
     */
    public final ToolbarActionBar actionBar = new ToolbarActionBar();
    /**
     * Set in createContentView from the toolbar_divider id. It is null before that runs, and
     * findViewById leaves it null when the inflated layout has no such view, which is why show and
     * hide check it.
     */
    public View toolbarDivider;

    // Delegates to the real support action bar and keeps the toolbar divider visibility in sync
    public class ToolbarActionBar extends ActionBar {
        /**
         * Every delegating override resolves the superclass bar afresh through actionBarOf instead
         * of keeping a reference, so calls made after setSupportActionBar reach the toolbar-backed
         * bar; only show and hide add anything beyond forwarding.
         */
        @Override public void setCustomView(View view) { actionBarOf(ActionBarScreenHistoryActivity.this).setCustomView(view); }
        @Override public void setCustomView(View view, ActionBar.LayoutParams layoutParams) { actionBarOf(ActionBarScreenHistoryActivity.this).setCustomView(view, layoutParams); }
        @Override public void setCustomView(int resId) { actionBarOf(ActionBarScreenHistoryActivity.this).setCustomView(resId); }
        @Override public void setIcon(int resId) { actionBarOf(ActionBarScreenHistoryActivity.this).setIcon(resId); }
        @Override public void setIcon(Drawable icon) { actionBarOf(ActionBarScreenHistoryActivity.this).setIcon(icon); }
        @Override public void setLogo(int resId) { actionBarOf(ActionBarScreenHistoryActivity.this).setLogo(resId); }
        @Override public void setLogo(Drawable logo) { actionBarOf(ActionBarScreenHistoryActivity.this).setLogo(logo); }
        @Override public void setListNavigationCallbacks(SpinnerAdapter adapter, ActionBar.OnNavigationListener listener) { actionBarOf(ActionBarScreenHistoryActivity.this).setListNavigationCallbacks(adapter, listener); }
        @Override public void setSelectedNavigationItem(int position) { actionBarOf(ActionBarScreenHistoryActivity.this).setSelectedNavigationItem(position); }
        @Override public int getSelectedNavigationIndex() { return actionBarOf(ActionBarScreenHistoryActivity.this).getSelectedNavigationIndex(); }
        @Override public int getNavigationItemCount() { return actionBarOf(ActionBarScreenHistoryActivity.this).getNavigationItemCount(); }
        @Override public void setTitle(CharSequence title) { actionBarOf(ActionBarScreenHistoryActivity.this).setTitle(title); }
        @Override public void setTitle(int resId) { actionBarOf(ActionBarScreenHistoryActivity.this).setTitle(resId); }
        @Override public void setSubtitle(CharSequence subtitle) { actionBarOf(ActionBarScreenHistoryActivity.this).setSubtitle(subtitle); }
        @Override public void setSubtitle(int resId) { actionBarOf(ActionBarScreenHistoryActivity.this).setSubtitle(resId); }
        @Override public void setDisplayOptions(int options) { actionBarOf(ActionBarScreenHistoryActivity.this).setDisplayOptions(options); }
        @Override public void setDisplayOptions(int options, int mask) { actionBarOf(ActionBarScreenHistoryActivity.this).setDisplayOptions(options, mask); }
        @Override public void setDisplayUseLogoEnabled(boolean enabled) { actionBarOf(ActionBarScreenHistoryActivity.this).setDisplayUseLogoEnabled(enabled); }
        @Override public void setDisplayShowHomeEnabled(boolean enabled) { actionBarOf(ActionBarScreenHistoryActivity.this).setDisplayShowHomeEnabled(enabled); }
        @Override public void setDisplayHomeAsUpEnabled(boolean enabled) { actionBarOf(ActionBarScreenHistoryActivity.this).setDisplayHomeAsUpEnabled(enabled); }
        @Override public void setDisplayShowTitleEnabled(boolean enabled) { actionBarOf(ActionBarScreenHistoryActivity.this).setDisplayShowTitleEnabled(enabled); }
        @Override public void setDisplayShowCustomEnabled(boolean enabled) { actionBarOf(ActionBarScreenHistoryActivity.this).setDisplayShowCustomEnabled(enabled); }
        @Override public void setBackgroundDrawable(Drawable drawable) { actionBarOf(ActionBarScreenHistoryActivity.this).setBackgroundDrawable(drawable); }
        @Override public View getCustomView() { return actionBarOf(ActionBarScreenHistoryActivity.this).getCustomView(); }
        @Override public CharSequence getTitle() { return actionBarOf(ActionBarScreenHistoryActivity.this).getTitle(); }
        @Override public CharSequence getSubtitle() { return actionBarOf(ActionBarScreenHistoryActivity.this).getSubtitle(); }
        @Override public int getNavigationMode() { return actionBarOf(ActionBarScreenHistoryActivity.this).getNavigationMode(); }
        @Override public void setNavigationMode(int mode) { actionBarOf(ActionBarScreenHistoryActivity.this).setNavigationMode(mode); }
        @Override public int getDisplayOptions() { return actionBarOf(ActionBarScreenHistoryActivity.this).getDisplayOptions(); }
        /**
         * Tab methods forward unchanged, so a tab from newTab comes from the underlying bar and is
         * passed back to that same bar.
         */
        @Override public ActionBar.Tab newTab() { return actionBarOf(ActionBarScreenHistoryActivity.this).newTab(); }
        @Override public void addTab(ActionBar.Tab tab) { actionBarOf(ActionBarScreenHistoryActivity.this).addTab(tab); }
        @Override public void addTab(ActionBar.Tab tab, boolean setSelected) { actionBarOf(ActionBarScreenHistoryActivity.this).addTab(tab, setSelected); }
        @Override public void addTab(ActionBar.Tab tab, int position) { actionBarOf(ActionBarScreenHistoryActivity.this).addTab(tab, position); }
        @Override public void addTab(ActionBar.Tab tab, int position, boolean setSelected) { actionBarOf(ActionBarScreenHistoryActivity.this).addTab(tab, position, setSelected); }
        @Override public void removeTab(ActionBar.Tab tab) { actionBarOf(ActionBarScreenHistoryActivity.this).removeTab(tab); }
        @Override public void removeTabAt(int index) { actionBarOf(ActionBarScreenHistoryActivity.this).removeTabAt(index); }
        @Override public void removeAllTabs() { actionBarOf(ActionBarScreenHistoryActivity.this).removeAllTabs(); }
        @Override public void selectTab(ActionBar.Tab tab) { actionBarOf(ActionBarScreenHistoryActivity.this).selectTab(tab); }
        @Override public ActionBar.Tab getSelectedTab() { return actionBarOf(ActionBarScreenHistoryActivity.this).getSelectedTab(); }
        @Override public ActionBar.Tab getTabAt(int index) { return actionBarOf(ActionBarScreenHistoryActivity.this).getTabAt(index); }
        @Override public int getTabCount() { return actionBarOf(ActionBarScreenHistoryActivity.this).getTabCount(); }
        @Override public int getHeight() { return actionBarOf(ActionBarScreenHistoryActivity.this).getHeight(); }
        @Override
        public void show() {
            // Shows the real bar first, then makes the divider visible so the divider appears
            // together with the bar.
            actionBarOf(ActionBarScreenHistoryActivity.this).show();
            // The divider is read through the static helper; the check guards against a layout
            // without toolbar_divider or a call before createContentView.
            if (getToolbarDivider(ActionBarScreenHistoryActivity.this) != null) {
                getToolbarDivider(ActionBarScreenHistoryActivity.this).setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void hide() {
            actionBarOf(ActionBarScreenHistoryActivity.this).hide();
            if (getToolbarDivider(ActionBarScreenHistoryActivity.this) != null) {
                // INVISIBLE rather than GONE keeps the divider's layout space, so neighbouring
                // views do not shift when the bar hides.
                getToolbarDivider(ActionBarScreenHistoryActivity.this).setVisibility(View.INVISIBLE);
            }
        }
        /**
         * Reports the real bar's state only; the divider's visibility is not consulted.
         */
        @Override public boolean isShowing() { return actionBarOf(ActionBarScreenHistoryActivity.this).isShowing(); }
        @Override public void addOnMenuVisibilityListener(ActionBar.OnMenuVisibilityListener listener) { actionBarOf(ActionBarScreenHistoryActivity.this).addOnMenuVisibilityListener(listener); }
        @Override public void removeOnMenuVisibilityListener(ActionBar.OnMenuVisibilityListener listener) { actionBarOf(ActionBarScreenHistoryActivity.this).removeOnMenuVisibilityListener(listener); }
        @Override public void setHomeAsUpIndicator(Drawable indicator) { actionBarOf(ActionBarScreenHistoryActivity.this).setHomeAsUpIndicator(indicator); }
        @Override public void setHomeAsUpIndicator(int resId) { actionBarOf(ActionBarScreenHistoryActivity.this).setHomeAsUpIndicator(resId); }
        @Override public void setHomeActionContentDescription(CharSequence description) { actionBarOf(ActionBarScreenHistoryActivity.this).setHomeActionContentDescription(description); }
        @Override public void setHomeActionContentDescription(int resId) { actionBarOf(ActionBarScreenHistoryActivity.this).setHomeActionContentDescription(resId); }
        @Override public void setHomeButtonEnabled(boolean enabled) { actionBarOf(ActionBarScreenHistoryActivity.this).setHomeButtonEnabled(enabled); }
        @Override public Context getThemedContext() { return actionBarOf(ActionBarScreenHistoryActivity.this).getThemedContext(); }
        @Override public boolean isTitleTruncated() { return actionBarOf(ActionBarScreenHistoryActivity.this).isTitleTruncated(); }
        @Override public void setStackedBackgroundDrawable(Drawable drawable) { actionBarOf(ActionBarScreenHistoryActivity.this).setStackedBackgroundDrawable(drawable); }
        @Override public void setSplitBackgroundDrawable(Drawable drawable) { actionBarOf(ActionBarScreenHistoryActivity.this).setSplitBackgroundDrawable(drawable); }
        @Override public void setHideOnContentScrollEnabled(boolean enabled) { actionBarOf(ActionBarScreenHistoryActivity.this).setHideOnContentScrollEnabled(enabled); }
        @Override public boolean isHideOnContentScrollEnabled() { return actionBarOf(ActionBarScreenHistoryActivity.this).isHideOnContentScrollEnabled(); }
        @Override public int getHideOffset() { return actionBarOf(ActionBarScreenHistoryActivity.this).getHideOffset(); }
        @Override public void setHideOffset(int offset) { actionBarOf(ActionBarScreenHistoryActivity.this).setHideOffset(offset); }
        @Override public void setElevation(float elevation) { actionBarOf(ActionBarScreenHistoryActivity.this).setElevation(elevation); }
        @Override public float getElevation() { return actionBarOf(ActionBarScreenHistoryActivity.this).getElevation(); }
    }

    @Override
    public View createContentView(final Bundle savedInstanceState) {
        // Inflates through the generated binding class, so the root comes from the binding. The
        // same root is set as content here and also returned, and ScreenHistoryActivity.onCreate
        // passes the returned view to setContentView.
        final ViewDataBinding binding = ActionBarScreenHistoryBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());

        // findViewById searches the content view, so these lookups depend on setContentView having
        // run on the line above.
        final Toolbar toolbar = findViewById(R.id.toolbar);

        // Only a toolbar that already has a navigation icon gets level 1; level-aware drawables
        // choose what to draw from that level, and others ignore it.
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setLevel(1);
        }

        toolbarDivider = findViewById(R.id.toolbar_divider);
        // After this call super.getSupportActionBar, and therefore every wrapper method, works on
        // a bar backed by this toolbar.
        setSupportActionBar(toolbar);
        // Toolbar navigation acts like the back key: onNavigationClicked calls onBackPressed,
        // which hands back to the history fragment or finishes the activity.
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        return binding.getRoot();
    }

    @Override
    public void showMessage(final BaseFragment fragment) {
        // Fragments that do not implement LiveView leave the current title untouched.
        if (fragment instanceof LiveView) {
            final LiveView liveView = (LiveView) fragment;
            final SpannableString titleText = new SpannableString(liveView.getTitle(this));
            // Spans the whole title: a 5-character title gets the span over 0 to 5.
            // INCLUSIVE_INCLUSIVE extends the colour to text later inserted at either end.
            titleText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, titleText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // Goes through the wrapper, which forwards setTitle to the toolbar-backed bar.
            getSupportActionBar().setTitle(titleText);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // By the time this returns, the super chain has created the view model and navigator, set
        // the content and committed the history fragment with commitNow, so fragment_container
        // exists when the hook runs.
        super.onCreate(savedInstanceState);
        onFragmentContainerReady((FrameLayout)findViewById(R.id.fragment_container));
    }

    /**
     * Hook for subclasses, called once per onCreate after the content and the history fragment are
     * in place.
     */
    public void onFragmentContainerReady(final FrameLayout fragmentContainer) {
        // nothing by default
    }

    private void onNavigationClicked(final View v) {
        onBackPressed();
    }

    /**
     * Hands out the wrapper, so every caller of getSupportActionBar, including showMessage, gets
     * the divider handling in show and hide.
     */
    @Override
    public ActionBar getSupportActionBar() {
        return actionBar;
    }

    /**
     * actionBarOf must go through this and not getSupportActionBar(), which returns the wrapper, so every delegated
     * call would recurse into itself.
     */
    public final ActionBar getSuperActionBar() {
        return super.getSupportActionBar();
    }

    /**
     * Static accessor over the raw activity type, used by the inner wrapper to read the divider
     * field.
     */
    public static View getToolbarDivider(final ActionBarScreenHistoryActivity activity) {
        return activity.toolbarDivider;
    }

    /**
     * Static entry point the wrapper uses for every call; it returns the superclass bar, never the
     * wrapper.
     */
    public static ActionBar actionBarOf(final ActionBarScreenHistoryActivity activity) {
        return activity.getSuperActionBar();
    }
}
