package org.melriria.game.ui.base;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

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
     * Returned by the y1 override so callers get this wrapper; each call is forwarded to the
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
        @Override
        public void s(final CharSequence title) {
            actionBarOf(ActionBarScreenHistoryActivity.this).s(title);
        }

        @Override
        public void o(final boolean visible) {
            actionBarOf(ActionBarScreenHistoryActivity.this).o(visible);
        }

        @Override
        public void u() {
            actionBarOf(ActionBarScreenHistoryActivity.this).u();
            // The divider is changed only after the delegate call. The null check covers calls
            // made before createContentView has run.
            if (getToolbarDivider(ActionBarScreenHistoryActivity.this) != null) {
                getToolbarDivider(ActionBarScreenHistoryActivity.this).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void f() {
            actionBarOf(ActionBarScreenHistoryActivity.this).f();
            if (getToolbarDivider(ActionBarScreenHistoryActivity.this) != null) {
                // INVISIBLE rather than GONE keeps the divider's space, so the content below does
                // not shift.
                getToolbarDivider(ActionBarScreenHistoryActivity.this).setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int d() {
            return actionBarOf(ActionBarScreenHistoryActivity.this).d();
        }

        @Override
        public void m(final Drawable drawable) {
            actionBarOf(ActionBarScreenHistoryActivity.this).m(drawable);
        }

    }

    @Override
    public View createContentView(final Bundle savedInstanceState) {
        final ViewDataBinding binding = ActionBarScreenHistoryBinding.inflate(LayoutInflater.from(this));
        // The binding root becomes the content view and is also returned.
        // ScreenHistoryActivity.onCreate sets the returned view as content again.
        setContentView(binding.z());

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
        return binding.z();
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
            y1().s(titleText);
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
        navigateBack();
    }

    @Override
    public ActionBar y1() {
        // The wrapper replaces the inherited action bar so the divider tracks visibility changes.
        // getSuperActionBar returns the unwrapped one.
        return actionBar;
    }

    /**
     * actionBarOf must go through this and not y1(). y1() returns the wrapper, so every delegated
     * call would recurse into itself.
     */
    public final ActionBar getSuperActionBar() {
        return super.y1();
    }

    public static View getToolbarDivider(final ActionBarScreenHistoryActivity activity) {
        return activity.toolbarDivider;
    }

    public static ActionBar actionBarOf(final ActionBarScreenHistoryActivity activity) {
        return activity.getSuperActionBar();
    }
}
