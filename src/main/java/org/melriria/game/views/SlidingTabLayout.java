package org.melriria.game.views;

/**
 * The tab bar that SlidingTabStrip draws for; here only the colour scheme that the strip asks
 * for each tab position.
 */
public final class SlidingTabLayout {

    private SlidingTabLayout() {
    }

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }
}
