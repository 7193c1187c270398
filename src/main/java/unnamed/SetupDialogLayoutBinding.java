/*
 * Binds the four TextViews of the setup dialog layout to the view model's observable texts.
 * Setting a view model, or a change in any watched value, marks the binding dirty and asks for a
 * rebind. executeBindings then clears the flag and, for each text, registers its observable under
 * field index 0 to 3, sets the text, and hides the view when the text is null or empty.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import org.melriria.game.R;

/**
 * The binding of remy_setup_dialog_layout, the frame of every RemyDialogBuilder dialog: its four
 * texts follow the view model's values, and a text without a value is hidden.
 */
public class SetupDialogLayoutBinding extends RemySetupDialogBinding {

    /**
     * Gives the two frame layouts, which have ids but no bound values, slots 5 and 6 in the array
     * that mapBindings fills.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.dialog_layout_icon_layout, 5);
        VIEWS_WITH_IDS.put(R.id.dialog_layout_custom_view_layout, 6);
    }

    private final TextView headerView;
    private final TextView secondHeaderView;
    private final TextView descriptionView;
    private final TextView secondDescriptionView;
    /**
     * Starts true, so the first rebind runs executeBindings.
     */
    private boolean dirty = true;

    public SetupDialogLayoutBinding(DataBindingComponent bindingComponent, View root) {
        // Seven slots: the root layout at 0, the four texts at 1 to 4 and the two frames at 5 and
        // 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, VIEWS_WITH_IDS));
    }

    private SetupDialogLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of observable fields watched, matching the indices 0 to 3 that bindText
        // passes to updateRegistration.
        super(bindingComponent, root, 4, (LinearLayout) bindings[0], (FrameLayout) bindings[5], (FrameLayout) bindings[6]);
        headerView = (TextView) bindings[1];
        secondHeaderView = (TextView) bindings[2];
        descriptionView = (TextView) bindings[3];
        secondDescriptionView = (TextView) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setViewModel(RemySetupDialogViewModel viewModel) {
        this.viewModel = viewModel;
        invalidateAll();
    }

    @Override
    public synchronized boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            dirty = true;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared before the values are read, so a change that arrives during binding sets the
            // flag again instead of being lost.
            dirty = false;
        }
        RemySetupDialogViewModel model = viewModel;
        bindText(0, headerView, model == null ? null : model.headerText);
        bindText(1, secondHeaderView, model == null ? null : model.secondHeaderText);
        bindText(2, descriptionView, model == null ? null : model.descriptionText);
        bindText(3, secondDescriptionView, model == null ? null : model.secondDescriptionText);
    }

    private void bindText(int field, TextView view, ObservableValue value) {
        // Registering under the same index moves the listener to the current observable; a null
        // value stops watching that field.
        updateRegistration(field, value);
        Object text = value == null ? null : value.getValue();
        // A value that is not a CharSequence is shown through toString, so an Integer 3 shows as
        // "3".
        CharSequence chars = text == null ? null : (text instanceof CharSequence ? (CharSequence) text : text.toString());
        TextViewBindingAdapter.setText(view, chars);
        // Null or "" gives GONE, and "Tip" gives VISIBLE.
        view.setVisibility(chars == null || chars.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
