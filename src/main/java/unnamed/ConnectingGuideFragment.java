package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.melriria.game.R;
import org.melriria.game.ui.remy.widget.indicator.ArrowedViewPager;

/**
 * The Live 2 wizard's medallion connecting guide (LiveTwoStep.MEDALLION_CONNECTING_GUIDE): how to
 * wake the medallion, then the search for it; the button goes to the next instruction page and,
 * on the last, looks for the medallion (the presenter's medallionChose with a connection to any
 * Live 2 medallion).
 */
public final class ConnectingGuideFragment extends LiveTwoSetupFragmentBase {

    public SetupPagerBinding binding;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        binding = SetupPagerBinding.inflate(inflater, container, false);
        binding.viewPager.setAdapter(new GuidePages());
        binding.secondaryButton.setVisibility(View.GONE);
        binding.primaryButton.setOnClickListener(v -> onNext());
        return binding.getRoot();
    }

    private void onNext() {
        ArrowedViewPager pager = binding.viewPager;
        if (pager.getCurrentItem() < pager.getPager().getAdapter().getCount() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else {
            getPresenter().medallionChose(null, DeviceLookup.createGenericConnectionInfo(null));
        }
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.title_connecting);
    }

    /** The connecting instructions, in order. */
    public static final class GuidePages extends ArrowedViewPager.LayoutPagerAdapter {
        public GuidePages() {
            super(R.layout.pro_setup_medallion_connect_part1, R.layout.pro_setup_medallion_connect_part2);
        }
    }
}
