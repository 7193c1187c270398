/*
 * Abstract data-binding class for the medallion settings layout. It exposes the layout's
 * expandable list view and holds the medallion model and presenter variables. A concrete subclass
 * supplies the setters. The static inflate methods build the binding from the layout resource
 * through ViewDataBinding.inflateInternal.
 */
package unnamed;

import androidx.databinding.DataBindingUtil;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.databinding.ViewDataBinding;

import org.melriria.game.R;

public abstract class RemySettingsMedallionBinding extends ViewDataBinding {
    public final ExpandableListView expandableList;

    public MedallionModel medallionModel;

    public MedallionSettingsPresenter medallionHandler;

    public RemySettingsMedallionBinding(Object _bindingComponent, View _root, int _localFieldCount, ExpandableListView expandableList) {
        super(_bindingComponent, _root, _localFieldCount);
        this.expandableList = expandableList;
    }

    public abstract void setMedallionModel(MedallionModel medallionModel);

    public MedallionModel getMedallionModel() {
        return medallionModel;
    }

    public abstract void setMedallionHandler(MedallionSettingsPresenter medallionHandler);

    public static RemySettingsMedallionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        // The default component that was fetched is not used; this overload always passes null as
        // the binding component.
        return inflate(inflater, root, attachToRoot, null);
    }

    public static RemySettingsMedallionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (RemySettingsMedallionBinding) ViewDataBinding.inflateInternal(inflater, R.layout.remy_settings_medallion_layout, root, attachToRoot, bindingComponent);
    }
}
