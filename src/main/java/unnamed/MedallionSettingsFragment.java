/*
 * Builds the medallion page as one MedallionModel of LineItem rows from the presenter's current
 * medallion and binds it. The whole model is rebuilt whenever the page is shown or the presenter's
 * battery level changes. Presenter and navigator both come from the hosting
 * DeviceSettingsActivity, so the presenter outlives this view; to match, the battery listener is
 * added in createView and removed in onDestroyView. Row clicks call straight into presenter
 * methods.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.melriria.game.R;
import org.melriria.game.ui.remy.settings.DeviceSettingsActivity;

/**
 * The paired medallion's page of the device settings: what it last told of itself (number,
 * battery, versions, rounds not yet uploaded) and what can be done with it (its tags, pairing a
 * tag, uploading its rounds and logs, firmware, haptic feedback, unpairing or replacing it).
 */
public class MedallionSettingsFragment extends BaseFragment<SettingsView, MedallionSettingsPresenter> implements LiveView {

    /**
     * Null until createView runs, which is why onShow checks it before rebuilding.
     */
    public RemySettingsMedallionBinding binding;

    private androidx.databinding.Observable.OnPropertyChangedCallback batteryCallback;

    /** A row of one line; a click runs its action, if it has one. */
    public static class LineItem implements MedallionModel.Item {
        public final CharSequence text;
        public final Runnable action;

        public LineItem(CharSequence text, Runnable action) {
            this.text = text;
            this.action = action;
        }

        @Override
        public int getType() {
            return MedallionModel.ItemType.SIMPLE.ordinal();
        }

        @Override
        public View getView(View convertView, ViewGroup parent, boolean expanded) {
            // A new view is inflated each time and convertView is ignored, so every row is built
            // fresh; the cast relies on the platform's one-line layout being a TextView.
            TextView view = (TextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            view.setText(text);
            // Rows without an action get no listener, so they only show text.
            if (action != null) {
                view.setOnClickListener(v -> action.run());
            }
            return view;
        }
    }

    @Override
    public SettingsView createNavigator() {
        // The cast ties this page to DeviceSettingsActivity; taking its navigator and presenter
        // keeps the page's state with the activity.
        return ((DeviceSettingsActivity) getActivity()).getNavigator();
    }

    @Override
    public MedallionSettingsPresenter createViewModel(Bundle arguments) {
        return ((DeviceSettingsActivity) getActivity()).getViewModel();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        binding = RemySettingsMedallionBinding.inflate(inflater, container, false);
        binding.setMedallionHandler(getViewModel());
        // Drawn once before the listener is added, so the first rows do not wait for a battery
        // notice.
        showMedallion();
        // the battery row follows the level that the medallion notifies
        batteryCallback = new androidx.databinding.Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
                // Posting to the root view moves the rebuild onto the view's UI thread and out of
                // the notification call.
                binding.getRoot().post(MedallionSettingsFragment.this::showMedallion);
            }
        };
        getViewModel().batteryState.addOnPropertyChangedCallback(batteryCallback);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        MedallionSettingsPresenter presenter = getViewModel();
        if (presenter != null && batteryCallback != null) {
            // Removing the listener stops the presenter, which lives on with the activity, from
            // holding this fragment and posting to a destroyed view.
            presenter.batteryState.removeOnPropertyChangedCallback(batteryCallback);
        }
        batteryCallback = null;
        super.onDestroyView();
    }

    @Override
    public void onShow() {
        if (binding != null) {
            showMedallion();
        }
    }

    @Override
    public CharSequence getTitle(Context context) {
        BaseDevice medallion = getViewModel().getMedallion();
        // With no medallion the title falls back to the plain settings text; otherwise it is the
        // kind's list name, such as "Pro".
        return medallion == null ? context.getString(R.string.settings_caps) : medallion.getKind().name;
    }

    public final void showMedallion() {
        MedallionSettingsPresenter presenter = getViewModel();
        // a level notified while the page closes comes after its presenter has gone
        BaseDevice medallion = presenter == null ? null : presenter.getMedallion();
        if (medallion == null) {
            return;
        }
        Context context = getContext();
        // Rows go in display order: header, number, battery, firmware and hardware versions,
        // pending rounds, then the MedallionDevice-only rows, then logs, firmware update and
        // unpair.
        List<MedallionModel.Item> rows = new ArrayList<>();
        rows.add(new SectionHeaderItem(context, medallion.getKind().name));
        rows.add(new LineItem(context.getString(R.string.medallion_settings_number, medallion.getDeviceNumber()), null));
        rows.add(new LineItem(context.getString(R.string.medallion_settings_battery, presenter.batteryState.get()), null));
        rows.add(new LineItem(context.getString(R.string.medallion_settings_firmware, medallion.getFirmwareRev(), medallion.getHwRev()), null));
        rows.add(new LineItem(context.getString(R.string.medallion_settings_rounds, presenter.getOfflineRoundCount()), presenter::uploadOfflineRounds));
        // Devices that are not a MedallionDevice get no tag, pairing or feedback rows, and the
        // pairing row also needs the presenter to allow pairing.
        if (medallion instanceof MedallionDevice) {
            rows.add(new LineItem(context.getString(R.string.title_paired_tags_caps), presenter::showTagList));
            if (presenter.isTagPairingEnabled()) {
                rows.add(new LineItem(context.getString(R.string.button_pair_new_tag), presenter::pairNewTag));
            }
            rows.add(new LineItem(context.getString(((MedallionDevice) medallion).isHapticFeedbackEnabled()
                    ? R.string.medallion_settings_haptic_on : R.string.medallion_settings_haptic_off), presenter::uploadOfflineRoundsNow));
        }
        rows.add(new LineItem(context.getString(R.string.medallion_settings_send_logs), presenter::uploadLogFiles));
        rows.add(new LineItem(context.getString(R.string.dialog_firmware_update_title), presenter::showDfuScreen));
        rows.add(new LineItem(context.getString(R.string.title_unpair_device_caps), presenter::unpairMedallion));
        // A new model replaces the old one each time instead of updating its rows.
        binding.setMedallionModel(new MedallionModel(rows));
    }
}
