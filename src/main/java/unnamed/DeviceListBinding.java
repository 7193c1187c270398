package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.melriria.game.R;

/**
 * The binding of remy_settings_device_list, the list of the device settings screens (the devices
 * to choose, or a medallion's tags): its list shows the adapter, and its pair button asks the
 * presenter for a new tag.
 */
public abstract class DeviceListBinding extends ViewDataBinding {

    public final ExpandableListView list;
    public final View pairNewTagButton;
    protected MedallionSettingsPresenter presenter;
    protected MedallionModel adapter;

    protected DeviceListBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
        list = root.findViewById(R.id.medallion_expandable_list);
        pairNewTagButton = root.findViewById(R.id.pair_new_tag_button);
    }

    public abstract void setPresenter(MedallionSettingsPresenter presenter);

    public abstract void setAdapter(MedallionModel adapter);

    public static DeviceListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.remy_settings_device_list, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }
}
