/*
 * Setup pager fragment whose pages come from a fixed adapter over two layouts;
 * createPageDescriptor builds a new adapter on each call.
 */
package unnamed;

import org.melriria.game.R;
import org.melriria.game.ui.remy.setup.pro.ProSetupStep;
import org.melriria.game.ui.remy.widget.indicator.ArrowedViewPager;

public class MedallionConnectFragment extends SetupPagerFragment<ProSetupStep, PairingView> {

    @Override
    public ArrowedViewPager.LayoutPagerAdapter createPageDescriptor() {
        return new ConnectPagesConfig();
    }

    public static final class ConnectPagesConfig extends ArrowedViewPager.LayoutPagerAdapter {

        public ConnectPagesConfig() {
            super(R.layout.pro_setup_medallion_connect_part2,
                    R.layout.pro_setup_medallion_connect_part1);
        }
    }
}
