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
     * Set in createContentView and null before that. It also stays null if the layout has no
     * toolbar_divider, which is why the wrapper null-checks it.
     */
    public View toolbarDivider;

    // Delegates to the real support action bar and keeps the toolbar divider visibility in sync
    public class ToolbarActionBar extends ActionBar {
        @Override public void setCustomView(View a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setCustomView(a0); }
        @Override public void setCustomView(View a0, ActionBar.LayoutParams a1) { actionBarOf(ActionBarScreenHistoryActivity.this).setCustomView(a0, a1); }
        @Override public void setCustomView(int a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setCustomView(a0); }
        @Override public void setIcon(int a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setIcon(a0); }
        @Override public void setIcon(Drawable a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setIcon(a0); }
        @Override public void setLogo(int a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setLogo(a0); }
        @Override public void setLogo(Drawable a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setLogo(a0); }
        @Override public void setListNavigationCallbacks(SpinnerAdapter a0, ActionBar.OnNavigationListener a1) { actionBarOf(ActionBarScreenHistoryActivity.this).setListNavigationCallbacks(a0, a1); }
        @Override public void setSelectedNavigationItem(int a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setSelectedNavigationItem(a0); }
        @Override public int getSelectedNavigationIndex() { return actionBarOf(ActionBarScreenHistoryActivity.this).getSelectedNavigationIndex(); }
        @Override public int getNavigationItemCount() { return actionBarOf(ActionBarScreenHistoryActivity.this).getNavigationItemCount(); }
        @Override public void setTitle(CharSequence a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setTitle(a0); }
        @Override public void setTitle(int a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setTitle(a0); }
        @Override public void setSubtitle(CharSequence a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setSubtitle(a0); }
        @Override public void setSubtitle(int a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setSubtitle(a0); }
        @Override public void setDisplayOptions(int a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setDisplayOptions(a0); }
        @Override public void setDisplayOptions(int a0, int a1) { actionBarOf(ActionBarScreenHistoryActivity.this).setDisplayOptions(a0, a1); }
        @Override public void setDisplayUseLogoEnabled(boolean a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setDisplayUseLogoEnabled(a0); }
        @Override public void setDisplayShowHomeEnabled(boolean a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setDisplayShowHomeEnabled(a0); }
        @Override public void setDisplayHomeAsUpEnabled(boolean a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setDisplayHomeAsUpEnabled(a0); }
        @Override public void setDisplayShowTitleEnabled(boolean a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setDisplayShowTitleEnabled(a0); }
        @Override public void setDisplayShowCustomEnabled(boolean a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setDisplayShowCustomEnabled(a0); }
        @Override public void setBackgroundDrawable(Drawable a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setBackgroundDrawable(a0); }
        @Override public View getCustomView() { return actionBarOf(ActionBarScreenHistoryActivity.this).getCustomView(); }
        @Override public CharSequence getTitle() { return actionBarOf(ActionBarScreenHistoryActivity.this).getTitle(); }
        @Override public CharSequence getSubtitle() { return actionBarOf(ActionBarScreenHistoryActivity.this).getSubtitle(); }
        @Override public int getNavigationMode() { return actionBarOf(ActionBarScreenHistoryActivity.this).getNavigationMode(); }
        @Override public void setNavigationMode(int a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setNavigationMode(a0); }
        @Override public int getDisplayOptions() { return actionBarOf(ActionBarScreenHistoryActivity.this).getDisplayOptions(); }
        @Override public ActionBar.Tab newTab() { return actionBarOf(ActionBarScreenHistoryActivity.this).newTab(); }
        @Override public void addTab(ActionBar.Tab a0) { actionBarOf(ActionBarScreenHistoryActivity.this).addTab(a0); }
        @Override public void addTab(ActionBar.Tab a0, boolean a1) { actionBarOf(ActionBarScreenHistoryActivity.this).addTab(a0, a1); }
        @Override public void addTab(ActionBar.Tab a0, int a1) { actionBarOf(ActionBarScreenHistoryActivity.this).addTab(a0, a1); }
        @Override public void addTab(ActionBar.Tab a0, int a1, boolean a2) { actionBarOf(ActionBarScreenHistoryActivity.this).addTab(a0, a1, a2); }
        @Override public void removeTab(ActionBar.Tab a0) { actionBarOf(ActionBarScreenHistoryActivity.this).removeTab(a0); }
        @Override public void removeTabAt(int a0) { actionBarOf(ActionBarScreenHistoryActivity.this).removeTabAt(a0); }
        @Override public void removeAllTabs() { actionBarOf(ActionBarScreenHistoryActivity.this).removeAllTabs(); }
        @Override public void selectTab(ActionBar.Tab a0) { actionBarOf(ActionBarScreenHistoryActivity.this).selectTab(a0); }
        @Override public ActionBar.Tab getSelectedTab() { return actionBarOf(ActionBarScreenHistoryActivity.this).getSelectedTab(); }
        @Override public ActionBar.Tab getTabAt(int a0) { return actionBarOf(ActionBarScreenHistoryActivity.this).getTabAt(a0); }
        @Override public int getTabCount() { return actionBarOf(ActionBarScreenHistoryActivity.this).getTabCount(); }
        @Override public int getHeight() { return actionBarOf(ActionBarScreenHistoryActivity.this).getHeight(); }
        @Override
        public void show() {
            actionBarOf(ActionBarScreenHistoryActivity.this).show();
            if (getToolbarDivider(ActionBarScreenHistoryActivity.this) != null) {
                getToolbarDivider(ActionBarScreenHistoryActivity.this).setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void hide() {
            actionBarOf(ActionBarScreenHistoryActivity.this).hide();
            if (getToolbarDivider(ActionBarScreenHistoryActivity.this) != null) {
                getToolbarDivider(ActionBarScreenHistoryActivity.this).setVisibility(View.INVISIBLE);
            }
        }
        @Override public boolean isShowing() { return actionBarOf(ActionBarScreenHistoryActivity.this).isShowing(); }
        @Override public void addOnMenuVisibilityListener(ActionBar.OnMenuVisibilityListener a0) { actionBarOf(ActionBarScreenHistoryActivity.this).addOnMenuVisibilityListener(a0); }
        @Override public void removeOnMenuVisibilityListener(ActionBar.OnMenuVisibilityListener a0) { actionBarOf(ActionBarScreenHistoryActivity.this).removeOnMenuVisibilityListener(a0); }
        @Override public void setHomeAsUpIndicator(Drawable a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setHomeAsUpIndicator(a0); }
        @Override public void setHomeAsUpIndicator(int a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setHomeAsUpIndicator(a0); }
        @Override public void setHomeActionContentDescription(CharSequence a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setHomeActionContentDescription(a0); }
        @Override public void setHomeActionContentDescription(int a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setHomeActionContentDescription(a0); }
        @Override public void setHomeButtonEnabled(boolean a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setHomeButtonEnabled(a0); }
        @Override public Context getThemedContext() { return actionBarOf(ActionBarScreenHistoryActivity.this).getThemedContext(); }
        @Override public boolean isTitleTruncated() { return actionBarOf(ActionBarScreenHistoryActivity.this).isTitleTruncated(); }
        @Override public void setStackedBackgroundDrawable(Drawable a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setStackedBackgroundDrawable(a0); }
        @Override public void setSplitBackgroundDrawable(Drawable a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setSplitBackgroundDrawable(a0); }
        @Override public void setHideOnContentScrollEnabled(boolean a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setHideOnContentScrollEnabled(a0); }
        @Override public boolean isHideOnContentScrollEnabled() { return actionBarOf(ActionBarScreenHistoryActivity.this).isHideOnContentScrollEnabled(); }
        @Override public int getHideOffset() { return actionBarOf(ActionBarScreenHistoryActivity.this).getHideOffset(); }
        @Override public void setHideOffset(int a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setHideOffset(a0); }
        @Override public void setElevation(float a0) { actionBarOf(ActionBarScreenHistoryActivity.this).setElevation(a0); }
        @Override public float getElevation() { return actionBarOf(ActionBarScreenHistoryActivity.this).getElevation(); }
    }

    @Override
    public View createContentView(final Bundle savedInstanceState) {
        final ViewDataBinding binding = ActionBarScreenHistoryBinding.inflate(LayoutInflater.from(this));
        // The binding root becomes the content view and is also returned.
        // ScreenHistoryActivity.onCreate sets the returned view as content again.
        setContentView(binding.getRoot());

        final Toolbar toolbar = findViewById(R.id.toolbar);

        // A toolbar without a navigation icon returns null here, so the level is set only when one
        // exists.
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setLevel(1);
        }

        // Looked up after setContentView so that findViewById can reach it.
        toolbarDivider = findViewById(R.id.toolbar_divider);
        setSupportActionBar(toolbar);
        // Set after setSupportActionBar, so this is the listener left on the toolbar.
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        return binding.getRoot();
    }

    @Override
    public void showMessage(final BaseFragment fragment) {
        // Fragments that are not LiveView leave the current title unchanged.
        if (fragment instanceof LiveView) {
            final LiveView liveView = (LiveView) fragment;
            final SpannableString titleText = new SpannableString(liveView.getTitle(this));
            // The span covers the whole title. INCLUSIVE_INCLUSIVE also lets a zero-length span on
            // an empty title be accepted.
            titleText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, titleText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(titleText);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass onCreate has already set the content view, so the container can be found.
        // The cast needs that id to be a FrameLayout; the value is null if it is absent.
        onFragmentContainerReady((FrameLayout)findViewById(R.id.fragment_container));
    }

    public void onFragmentContainerReady(final FrameLayout fragmentContainer) {
        // nothing by default
    }

    private void onNavigationClicked(final View v) {
        onBackPressed();
    }

    @Override
    public ActionBar getSupportActionBar() {
        // The wrapper replaces the inherited action bar so the divider tracks visibility changes.
        // getSuperActionBar returns the unwrapped one.
        return actionBar;
    }

    /**
     * actionBarOf must go through this and not getSupportActionBar(), which returns the wrapper, so every delegated
     * call would recurse into itself.
     */
    public final ActionBar getSuperActionBar() {
        return super.getSupportActionBar();
    }

    public static View getToolbarDivider(final ActionBarScreenHistoryActivity activity) {
        return activity.toolbarDivider;
    }

    public static ActionBar actionBarOf(final ActionBarScreenHistoryActivity activity) {
        return activity.getSuperActionBar();
    }
}
