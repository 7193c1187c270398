/*
 * Shows the charge-medallion and QR-code instruction layouts as two setup pages. Both buttons call
 * advance, which hands over to the setup presenter and does nothing when there is none. The page
 * index decides the buttons: page 0 shows only the secondary button, any later page only the
 * primary one.
 */
package unnamed;

import android.view.View;

import org.melriria.game.R;
import org.melriria.game.ui.remy.setup.pro.ProSetupStep;
import org.melriria.game.ui.remy.widget.indicator.ArrowedViewPager;

public class ProChargeMedallionFragment extends SetupPagerFragment<ProSetupStep, PairingView> {

    @Override
    public ArrowedViewPager.LayoutPagerAdapter createPage() {
        return new ChargeMedallionPage();
    }

    private void updateVisibility(Integer currentIndex) {
        binding.primaryButton.setVisibility(currentIndex == 0 ? View.GONE : View.VISIBLE);
        binding.secondaryButton.setVisibility(currentIndex == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initViews() {
        binding.primaryButton.setOnClickListener(this::onPrimaryClick);
        binding.secondaryButton.setOnClickListener(this::onSecondaryClick);
        // Observed with the view's lifecycle owner, so updates stop when the fragment's view is
        // destroyed.
        getPageIndex().observe(getViewLifecycleOwner(), index -> updateVisibility((Integer) index));
    }

    private void onPrimaryClick(View view) {
        advance();
    }

    private void onSecondaryClick(View view) {
        advance();
    }

    /** The next instruction page; after the last, the QR code reading (the presenter's charge-medallion next). */
    @Override
    public void advance() {
        MedallionClubsPresenter presenter = getSetupPresenter();
        if (presenter != null) {
            presenter.chargeMedallionAndQrcodeRequestNext();
        }
    }

    public static final class ChargeMedallionPage extends ArrowedViewPager.LayoutPagerAdapter {

        public ChargeMedallionPage() {
            // Pages appear in this order: charging first, then QR code instructions.
            super(R.layout.pro_setup_charge_medallion, R.layout.pro_setup_qrcode_instructions);
        }
    }
}
