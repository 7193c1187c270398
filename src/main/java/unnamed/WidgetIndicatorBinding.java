/*
 * Data binding for the pager layout that carries a circle indicator. mapBindings collects the two
 * views into a three-slot array at the indices set in VIEWS_WITH_IDS, and the private constructor
 * passes them to the base binding. setPagerModel stores the model and registers it as observed
 * field 0. setIndicatorModel only stores its adapter. No binding expressions run here:
 * executeBindings and invalidateAll are empty, and onFieldChange and hasPendingBindings always
 * return false.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.viewpager.widget.PagerAdapter;

import me.relex.circleindicator.CircleIndicator;

import org.melriria.game.R;
import org.melriria.game.ui.remy.widget.indicator.CustomViewPager;

/**
 * The binding of remy_widget_indicator: a pager with its dot indicator. The pager's owner sets
 * the adapter and the page itself; the binding keeps both models and watches the page.
 */
public class WidgetIndicatorBinding extends RemyWidgetIndicatorBinding {

    /**
     * Maps each view id to its slot in the array that mapBindings fills: the indicator goes to 1
     * and the pager to 2.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.page_indicator, 1);
        VIEWS_WITH_IDS.put(R.id.pager, 2);
    }

    public WidgetIndicatorBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, VIEWS_WITH_IDS));
    }

    private WidgetIndicatorBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed fields. It matches the single registration slot 0 used
        // in setPagerModel.
        super(bindingComponent, root, 1, (CircleIndicator) bindings[1], (CustomViewPager) bindings[2]);
        setRootTag(root);
    }

    @Override
    public void setPagerModel(PageIndex pagerModel) {
        this.pagerModel = pagerModel;
        // Registering slot 0 sends this model's change notifications to onFieldChange, which does
        // not act on them.
        updateRegistration(0, pagerModel);
    }

    @Override
    public void setIndicatorModel(PagerAdapter indicatorModel) {
        this.indicatorModel = indicatorModel;
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
