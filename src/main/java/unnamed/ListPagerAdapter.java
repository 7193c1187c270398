package unnamed;

import org.melriria.game.R;
import org.melriria.game.ui.remy.widget.indicator.ArrowedViewPager;

/** The pages that show how to pair a Pro club tag. */
public final class ListPagerAdapter {

    private ListPagerAdapter() {
    }

    public static final class Adapter extends ArrowedViewPager.LayoutPagerAdapter {
        public Adapter() {
            super(R.layout.remy_tag_pair_part1, R.layout.remy_tag_pair_part2);
        }
    }
}
