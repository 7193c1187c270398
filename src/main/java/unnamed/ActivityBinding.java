/*
 * Binds the medallion settings layout. setMedallionModel marks the binding dirty and asks for a
 * rebind. executeBindings then clears the flag and installs the model as the expandable list's
 * adapter. The dirty flag is read and written under the binding's lock. The handler is only stored
 * and is never used in a binding.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.databinding.DataBindingComponent;

import org.melriria.game.R;

/**
 * The binding of remy_settings_medallion_layout: the medallion's expandable list shows the
 * MedallionModel it is given as its adapter.
 */
public class ActivityBinding extends RemySettingsMedallionBinding {

    /**
     * Maps the list's view id to slot 1 of the array that mapBindings returns; the private
     * constructor reads the list from that slot.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.medallion_expandable_list, 1);
    }

    /**
     * Starts true, so the first executeBindings sets the adapter.
     */
    private boolean dirty = true;

    public ActivityBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, VIEWS_WITH_IDS));
    }

    private ActivityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ExpandableListView) bindings[1]);
        setRootTag(root);
    }

    @Override
    public void setMedallionModel(MedallionModel medallionModel) {
        this.medallionModel = medallionModel;
        // Setting the model triggers a rebind, while setting the handler below does not.
        invalidateAll();
    }

    @Override
    public void setMedallionHandler(MedallionSettingsPresenter medallionHandler) {
        this.medallionHandler = medallionHandler;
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
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirty = false;
        }
        // The adapter is set only when it differs, so binding the same model again does not
        // rebuild the list.
        if (expandableList.getExpandableListAdapter() != medallionModel) {
            expandableList.setAdapter(medallionModel);
        }
    }
}
