/*
 * Medallion connect setup step whose pager config shows two connect layouts, passed with the part2
 * layout before part1.
 */
package unnamed;

import org.melriria.game.R;
import org.melriria.game.ui.remy.setup.kzn.SetupEntry;
import org.melriria.game.ui.remy.widget.indicator.ArrowedViewPager;

public class MedallionConnectStep extends SetupStep<SetupEntry, MedallionConnectView> {
    @Override
    public ArrowedViewPager.LayoutPagerAdapter createPagerConfig() {
        return new ConnectPagesConfig();
    }

    public static final class ConnectPagesConfig extends ArrowedViewPager.LayoutPagerAdapter {
        public ConnectPagesConfig() {
            super(R.layout.kzn_setup_medallion_connect_part2,
                    R.layout.kzn_setup_medallion_connect_part1);
        }
    }
}
