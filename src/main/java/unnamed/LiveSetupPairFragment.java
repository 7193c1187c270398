/*
 * Shows a two-page setup pager with a dot indicator and two buttons, and shows exactly one button
 * while a page is settled. Page 0 shows the second button, and tapping it moves the pager to page
 * 1. Page 1 shows the first button, and tapping it asks the presenter to navigate back. The
 * current page index is written into the fragment arguments in onPause and read back when the view
 * is created again. That lets the page survive view recreation.
 */
package unnamed;

import android.content.Context;
import android.os.BaseBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import me.relex.circleindicator.CircleIndicator;

import org.melriria.game.R;
import org.melriria.game.ui.live2.setup.MedallionSetupPresenter;
import org.melriria.game.ui.remy.widget.indicator.ArrowedViewPager;

/**
 * The view fields are set only in createView, so onClick and the page listener depend on that
 * method having run first.
 */
public final class LiveSetupPairFragment extends LiveTwoSetupFragmentBase implements View.OnClickListener {
    public static final Companion Companion = new Companion();
    public ArrowedViewPager pager;
    public View btnLiveSetupPairNextOne;
    public View btnLiveSetupPairNextTwo;


    @Override
    public View createView(LayoutInflater inflater, ViewGroup group) {
        Preconditions4.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false, so the inflated tree is returned and the caller attaches it to
        // the container.
        View root = inflater.inflate(R.layout.live_two_setup_pair_screen, group, false);
        View pagerView = root.findViewById(R.id.arrowed_viewpager_widget);
        Preconditions4.checkNotNullExpressionValue(pagerView, "root.findViewById<Arrowe…arrowed_viewpager_widget)");
        ArrowedViewPager pagerWidget = (ArrowedViewPager) pagerView;
        this.pager = pagerWidget;
        if (pagerWidget == null) {
            Preconditions4.throwUninitializedPropertyAccessException("pager");
            pagerWidget = null;
        }
        pagerWidget.setAdapter(new PairPagerAdapter());
        CircleIndicator cin = (CircleIndicator) root.findViewById(R.id.page_indicator);
        ArrowedViewPager pager1 = this.pager;
        if (pager1 == null) {
            Preconditions4.throwUninitializedPropertyAccessException("pager");
            pager1 = null;
        }
        // The indicator is bound to the inner ViewPager rather than the arrowed wrapper, so its
        // dots follow that pager's adapter of two pages.
        cin.setViewPager(pager1.getPager());
        BaseBundle args = getArguments();
        if (args != null) {
            // The key is present only after an earlier onPause. On a first creation the pager
            // stays on its default page.
            if (args.containsKey("current_page_key")) {
                ArrowedViewPager pager2 = this.pager;
                if (pager2 == null) {
                    Preconditions4.throwUninitializedPropertyAccessException("pager");
                    pager2 = null;
                }
                // Passing false jumps straight to the saved page without a scroll animation.
                pager2.setCurrentItem(args.getInt("current_page_key"), false);
            }
        }
        View nextOne = root.findViewById(R.id.btn_live_setup_pair_next_one);
        Preconditions4.checkNotNullExpressionValue(nextOne, "root.findViewById(R.id.b…live_setup_pair_next_one)");
        this.btnLiveSetupPairNextOne = nextOne;
        View nextTwo = root.findViewById(R.id.btn_live_setup_pair_next_two);
        Preconditions4.checkNotNullExpressionValue(nextTwo, "root.findViewById(R.id.b…live_setup_pair_next_two)");
        this.btnLiveSetupPairNextTwo = nextTwo;
        View nextOneButton = this.btnLiveSetupPairNextOne;
        if (nextOneButton == null) {
            Preconditions4.throwUninitializedPropertyAccessException("btnLiveSetupPairNextOne");
            nextOneButton = null;
        }
        // Both buttons share this fragment as their listener, and onClick tells them apart by view
        // id.
        nextOneButton.setOnClickListener(this);
        View nextTwoButton = this.btnLiveSetupPairNextTwo;
        if (nextTwoButton == null) {
            Preconditions4.throwUninitializedPropertyAccessException("btnLiveSetupPairNextTwo");
            nextTwoButton = null;
        }
        nextTwoButton.setOnClickListener(this);
        ArrowedViewPager pager3 = this.pager;
        if (pager3 == null) {
            Preconditions4.throwUninitializedPropertyAccessException("pager");
            pager3 = null;
        }
        // Only the button matching the visible page is shown.
        pager3.getPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                View shownButtonTwo = null;
                if (position != 0) {
                    if (position == 1) {
                        View buttonOne = getBtnLiveSetupPairNextOne(LiveSetupPairFragment.this);
                        if (buttonOne == null) {
                            Preconditions4.throwUninitializedPropertyAccessException("btnLiveSetupPairNextOne");
                            buttonOne = null;
                        }
                        buttonOne.setVisibility(View.VISIBLE);
                        View buttonTwo = getBtnLiveSetupPairNextTwo(LiveSetupPairFragment.this);
                        if (buttonTwo == null) {
                            Preconditions4.throwUninitializedPropertyAccessException("btnLiveSetupPairNextTwo");
                        } else {
                            shownButtonTwo = buttonTwo;
                        }
                        shownButtonTwo.setVisibility(View.GONE);
                    }
                } else {
                    View buttonOne = getBtnLiveSetupPairNextOne(LiveSetupPairFragment.this);
                    if (buttonOne == null) {
                        Preconditions4.throwUninitializedPropertyAccessException("btnLiveSetupPairNextOne");
                        buttonOne = null;
                    }
                    buttonOne.setVisibility(View.GONE);
                    View buttonTwo = getBtnLiveSetupPairNextTwo(LiveSetupPairFragment.this);
                    if (buttonTwo == null) {
                        Preconditions4.throwUninitializedPropertyAccessException("btnLiveSetupPairNextTwo");
                    } else {
                        shownButtonTwo = buttonTwo;
                    }
                    shownButtonTwo.setVisibility(View.VISIBLE);
                }
            }
        });
        Preconditions4.checkNotNullExpressionValue(root, "root");
        return root;
    }


    @Override
    public void onClick(View v) {
        // A null view gives a null id, which matches neither branch, so the click is ignored.
        Integer id = v != null ? v.getId() : null;
        ArrowedViewPager pager1 = null;
        if (id != null && id.intValue() == R.id.btn_live_setup_pair_next_one) {
            ((MedallionSetupPresenter) getPresenter()).handleBackNavigation();
        } else if (id != null && id.intValue() == R.id.btn_live_setup_pair_next_two) {
            ArrowedViewPager pager2 = this.pager;
            if (pager2 == null) {
                Preconditions4.throwUninitializedPropertyAccessException("pager");
            } else {
                pager1 = pager2;
            }
            // Moves from page 0 to page 1 using the pager's default animated scroll. The scroll
            // callbacks then hide this button and show the other one.
            pager1.setCurrentItem(1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BaseBundle args = getArguments();
        if (args != null) {
            ArrowedViewPager pager1 = this.pager;
            if (pager1 == null) {
                Preconditions4.throwUninitializedPropertyAccessException("pager");
                pager1 = null;
            }
            // Stores the page index under the same key that createView reads. For example, pausing
            // on page 1 makes the next createView reopen on page 1.
            args.putInt("current_page_key", pager1.getCurrentItem());
        }
    }

    /**
     * These static accessors let the anonymous page listener read the button fields.
     */
    public static final View getBtnLiveSetupPairNextOne(LiveSetupPairFragment fragment) {
        return fragment.btnLiveSetupPairNextOne;
    }

    public static final View getBtnLiveSetupPairNextTwo(LiveSetupPairFragment fragment) {
        return fragment.btnLiveSetupPairNextTwo;
    }

    @Override
    public String getTitle(Context context) {
        // The passed context is not used. The string is resolved through the fragment's own
        // getString.
        String string = getString(R.string.title_connect);
        Preconditions4.checkNotNullExpressionValue(string, "getString(R.string.title_connect)");
        return string;
    }

    public static final class Companion {
        public Companion() {
        }
    }

    public static final class PairPagerAdapter extends ArrowedViewPager.LayoutPagerAdapter {
        public PairPagerAdapter() {
            // The order of the layouts sets the page indices: the first layout is page 0 and the
            // second is page 1.
            super(R.layout.live_two_setup_pair_screw_tags, R.layout.live_two_setup_pair_review_bag);
        }
    }
}
