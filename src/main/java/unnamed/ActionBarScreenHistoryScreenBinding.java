/*
 * Binds a layout that has no variables or observed fields, so every binding hook does nothing: no
 * binding is ever pending, invalidation has no effect and no field change is reported.
 */
package unnamed;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * The generated-style binding class of action_bar_screen_history_screen, which binds nothing.
 */
public class ActionBarScreenHistoryScreenBinding extends ActionBarScreenHistoryBinding {

    public ActionBarScreenHistoryScreenBinding(DataBindingComponent bindingComponent, View root) {
        // Zero local fields, since nothing is observed; setRootTag tags the root view with this
        // binding.
        super(bindingComponent, root, 0);
        setRootTag(root);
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
