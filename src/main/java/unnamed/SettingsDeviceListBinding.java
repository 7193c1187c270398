package unnamed;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * The binding class that the data binding mapper names for remy_settings_device_list: the list
 * shows its adapter, and the pair button calls the presenter's pairNewTag.
 */
public class SettingsDeviceListBinding extends DeviceListBinding {

    public SettingsDeviceListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        setRootTag(root);
    }

    @Override
    public void setPresenter(MedallionSettingsPresenter presenter) {
        this.presenter = presenter;
        pairNewTagButton.setOnClickListener(presenter == null ? null : view -> presenter.pairNewTag());
    }

    @Override
    public void setAdapter(MedallionModel adapter) {
        this.adapter = adapter;
        list.setAdapter(adapter);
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
