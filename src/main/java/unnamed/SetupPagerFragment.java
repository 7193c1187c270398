package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;

import org.melriria.game.ui.remy.widget.indicator.ArrowedViewPager;

/**
 * An instructions page of the Pro and KZN setup wizards: a pager of instruction layouts (the
 * subclass names them, under one of the names below) with its page indicator and the page's
 * buttons. The pager is handed to the wizard's presenter (setPager), which follows the page shown
 * (getPageLiveData) and moves on with the buttons. By default the primary button goes on through
 * the medallion connecting guide (connectMedallionInstructionsNext) and the secondary button is
 * hidden; a page with other buttons sets them in initViews.
 */
public abstract class SetupPagerFragment<SCREEN, NAVIGATOR extends DialogController> extends SetupPageBase<SCREEN, NAVIGATOR> {

    public SetupPagerBinding binding;
    public ArrowedViewPager.LayoutPagerAdapter pages;

    // --- the instruction layouts, under each page's own name (each names the next as its default)

    public ArrowedViewPager.LayoutPagerAdapter createPage() {
        return createPageItem();
    }

    public ArrowedViewPager.LayoutPagerAdapter createPageItem() {
        return createPageDescriptor();
    }

    public ArrowedViewPager.LayoutPagerAdapter createPageDescriptor() {
        return createPagerConfig();
    }

    public ArrowedViewPager.LayoutPagerAdapter createPagerConfig() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        binding = SetupPagerBinding.inflate(inflater, container, false);
        pages = createPage();
        if (pages != null) {
            binding.viewPager.setAdapter(pages);
        }
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MedallionClubsPresenter presenter = getSetupPresenter();
        if (presenter != null) {
            presenter.setPager(binding.viewPager.getPager());
        }
        initViews();
    }

    @Override
    public void onDestroyView() {
        MedallionClubsPresenter presenter = getSetupPresenter();
        if (presenter != null) {
            presenter.setPager(null);
        }
        super.onDestroyView();
    }

    /** The buttons of the page; by default: primary goes on through the connecting guide. */
    public void initViews() {
        binding.primaryButton.setVisibility(View.VISIBLE);
        binding.secondaryButton.setVisibility(View.GONE);
        binding.primaryButton.setOnClickListener(v -> advance());
    }

    /** The page shown (0 first), as the presenter posts it while the pager moves. */
    public MutableLiveData getPageIndex() {
        MedallionClubsPresenter presenter = getSetupPresenter();
        return presenter != null ? presenter.getPageLiveData() : new MutableLiveData<Integer>();
    }

    /** The next instruction page, or the wizard's next step after the last. */
    public void advance() {
        MedallionClubsPresenter presenter = getSetupPresenter();
        if (presenter != null) {
            presenter.connectMedallionInstructionsNext();
        }
    }

    /**
     * What moves the wizard on after this page: the host activity when it is a SetupFlowHost,
     * otherwise the presenter's "charge medallion" next.
     */
    public Object getSetupHost() {
        if (getActivity() instanceof SetupFlowHost) {
            return getActivity();
        }
        return (SetupFlowHost) () -> {
            MedallionClubsPresenter presenter = getSetupPresenter();
            if (presenter != null) {
                presenter.chargeMedallionAndQrcodeRequestNext();
            }
        };
    }
}
