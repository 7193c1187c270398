package unnamed;

import org.melriria.game.ui.remy.widget.indicator.ArrowedViewPager;

/**
 * The club pairing guide of the Pro and KZN setup wizards: the pages that show how to pair a club
 * tag (the KZN ones for the KZN wizard); after the last, the club list (the presenter's
 * onClubInstructionsNext).
 */
public class ClubPairingGuideFragment<SCREEN, NAVIGATOR extends DialogController> extends SetupPagerFragment<SCREEN, NAVIGATOR> {

    @Override
    public ArrowedViewPager.LayoutPagerAdapter createPage() {
        return getSetupPresenter() instanceof ProClubPairPresenter ? new ListPagerAdapterAlt.Adapter() : new ListPagerAdapter.Adapter();
    }

    @Override
    public void advance() {
        MedallionClubsPresenter presenter = getSetupPresenter();
        if (presenter != null) {
            presenter.onClubInstructionsNext();
        }
    }
}
