package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.melriria.game.R;
import org.melriria.game.ui.remy.widget.indicator.ArrowedViewPager;
import org.melriria.game.views.FontButton;

/**
 * The views of an instructions page of the setup wizards (layout remy_setup_medallion_connect_guide):
 * the pager of instruction pages with its indicator, and the page's two buttons. The primary button
 * is also the next button of the KZN pages.
 */
public final class SetupPagerBinding {
    public final RelativeLayout rootView;
    public final ArrowedViewPager viewPager;
    public final FontButton primaryButton;
    public final FontButton nextButton;
    public final FontButton secondaryButton;

    private SetupPagerBinding(RelativeLayout rootView, ArrowedViewPager viewPager, FontButton primaryButton, FontButton secondaryButton) {
        this.rootView = rootView;
        this.viewPager = viewPager;
        this.primaryButton = primaryButton;
        this.nextButton = primaryButton;
        this.secondaryButton = secondaryButton;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static SetupPagerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.remy_setup_medallion_connect_guide, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SetupPagerBinding bind(View root) {
        MedallionConnectGuideBinding guide = MedallionConnectGuideBinding.bind(root);
        return new SetupPagerBinding(guide.rootView, guide.arrowedViewPager, guide.btnActionOne, guide.btnActionTwo);
    }
}
