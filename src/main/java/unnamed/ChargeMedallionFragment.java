/*
 * Setup-flow step that shows the charge medallion layout as its page with a single visible next
 * button. Tapping that button asks the setup host to move to the following step.
 */
package unnamed;

import android.view.View;

import org.melriria.game.R;
import org.melriria.game.ui.remy.setup.kzn.SetupEntry;
import org.melriria.game.ui.remy.widget.indicator.ArrowedViewPager;

/**
 * Setup step fragment showing the charge medallion page.
 */
public class ChargeMedallionFragment extends SetupPageFragment<SetupEntry, KZNPairingView> {
    
    @Override
    public void initViews() {
        binding.nextButton.setOnClickListener(this::onNextClick);
        binding.nextButton.setVisibility(View.VISIBLE);
        // Hiding the secondary button leaves next as the only action on this step.
        binding.secondaryButton.setVisibility(View.GONE);
    }

    /**
     * getSetupHost() must return a SetupFlowHost, otherwise the cast throws ClassCastException.
     */
    private void onNextClick(View view) {
        ((SetupFlowHost) getSetupHost()).showNextStep();
    }

    @Override
    public ArrowedViewPager.LayoutPagerAdapter createPageItem() {
        // Builds a new page adapter on each call, tied to the charge medallion layout.
        return new ChargeMedallionPage();
    }

    public static final class ChargeMedallionPage extends ArrowedViewPager.LayoutPagerAdapter {

        public ChargeMedallionPage() {
            super(R.layout.kzn_setup_charge_medallion);
        }
    }
}
