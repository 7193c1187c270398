package unnamed;

import android.view.View;
import android.widget.FrameLayout;

/** The club card's binding base that CardActionsBinding implements (see ClubBinding). */
public abstract class CardActionsBaseBinding extends ClubBinding {

    protected CardActionsBaseBinding(Object bindingComponent, View root, int localFieldCount, FrameLayout fragmentContainer) {
        super(bindingComponent, root, localFieldCount, fragmentContainer);
    }
}
