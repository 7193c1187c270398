package unnamed;

import org.melriria.game.R;

/** The styleable attribute arrays that views read by index (R.styleable). */
public final class StyleableAttributes {

    private StyleableAttributes() {
    }

    public static final int[] remy_cornered_background = R.styleable.remy_cornered_background;
    public static final int[] FontButton = R.styleable.FontButton;
    public static final int[] PieGraph = R.styleable.PieGraph;
    public static final int[] WeatherDataView = R.styleable.WeatherDataView;
}
