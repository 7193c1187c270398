package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * A view in a GhostOverlayHolder standing for a reference view that a transition draws outside
 * its parent.
 */
public class GhostView extends ViewGroup {
    public final View referenceView;

    public GhostView(View referenceView) {
        super(referenceView.getContext());
        this.referenceView = referenceView;
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
