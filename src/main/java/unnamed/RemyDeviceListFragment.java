/*
 * Builds the device-chooser list for the device settings screen. Each time the fragment starts, it
 * puts a header first. Under it go rows for the stored KZN and Pro medallions, then Live 2 devices
 * (only when the show_live_2 preference is on), then stored Bluetooth devices. A second header
 * follows, with one setup row for each device kind that has none registered. The list goes to a
 * MedallionModel adapter through DeviceListBinding. Every row inflates the shared
 * medallion_short_info layout, and taps go to the presenter taken from the host
 * DeviceSettingsActivity. The optional device_id argument marks which row gets the selected radio
 * image.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.ui.remy.settings.DeviceSettingsActivity;

public class RemyDeviceListFragment extends BaseFragment<SettingsView, MedallionSettingsPresenter> implements LiveView {
    /**
     * Set in createView; populateList writes the adapter through it, so the view must exist before
     * the list is built.
     */
    public DeviceListBinding binding;

    /**
     * -1 means no device is preselected. A value comes only from the "device_id" argument read in
     * createView.
     */
    public long deviceId = -1;

    /**
     * Row for one stored BluetoothDeviceInfo; tapping it opens management for that device.
     */
    public class WalleItem implements MedallionModel.Item {
        public final BluetoothDeviceInfo device;
        public final Context context;

        public WalleItem(Context context, BluetoothDeviceInfo device) {
            this.device = device;
            this.context = context;
        }

        @Override
        public MedallionModel.Item getChild(int position) {
            return null;
        }

        @Override
        public int getType() {
            return MedallionModel.ItemType.WALLE_DEVICE.ordinal();
        }

        @Override
        public int getChildCount() {
            return 0;
        }

        @Override
        public View getView(View convertView, ViewGroup parent, boolean recyclable) {
            // Inflates a fresh layout on every call and ignores convertView, so these rows keep no
            // holder.
            View itemLayout = LayoutInflater.from(this.context).inflate(R.layout.medallion_short_info, parent, false);

            // The label comes from BluetoothDeviceUtil's current device, not from this row's
            // device, so every WALLE row shows the same name. It falls back to
            // device_not_connected when there is no device, no info, or no name.
            if (BluetoothDeviceUtil.getDevice() != null && BluetoothDeviceUtil.getDeviceInfo() != null && BluetoothDeviceUtil.getDeviceInfo().deviceName != null) {
                ((TextView) itemLayout.findViewById(R.id.medallion_short_info_id)).setText(BluetoothDeviceUtil.getDeviceInfo().deviceName);
            } else {
                ((TextView) itemLayout.findViewById(R.id.medallion_short_info_id)).setText(getString(R.string.device_not_connected));
            }
            ((TextView) itemLayout.findViewById(R.id.medallion_short_info_name)).setText(R.string.product_live_caps);
            ((ImageView) itemLayout.findViewById(R.id.medallion_short_info_logo_img)).setImageResource(R.drawable.livedevice);

            // With no preselected id the arrow keeps the layout's own image. Otherwise this row
            // gets the selected radio when its id matches, and the default radio when it does not.
            if (getDeviceId(RemyDeviceListFragment.this) != -1) {
                ImageView arrowImage = (ImageView) itemLayout.findViewById(R.id.medallion_short_info_arrow_img);
                if (getDeviceId(RemyDeviceListFragment.this) == this.device.getId()) {
                    arrowImage.setImageResource(R.drawable.remy_radio_btn_selected);
                } else {
                    arrowImage.setImageResource(R.drawable.remy_radio_btn_default);
                }
            }
            // Attached on each getView so the listener always points at this item's device.
            itemLayout.setOnClickListener(this::onItemClicked);
            return itemLayout;
        }

        @Override
        public void onCollapse() {
        }

        @Override
        public void onExpand() {
        }

        private void onItemClicked(View view) {
            getViewModel().manageDevice(this.device);
        }
    }

    /**
     * Row that offers setup of a device kind that has none registered. It hides the id and
     * connection fields and shows only the kind's name and icon.
     */
    public class SetupItem implements MedallionModel.Item {
        public final MedallionType type;
        public final Context context;

        public SetupItem(Context context, MedallionType medallionType) {
            this.type = medallionType;
            this.context = context;
        }

        @Override
        public MedallionModel.Item getChild(int position) {
            return null;
        }

        @Override
        public int getType() {
            return MedallionModel.ItemType.SETUP_NEW_DEVICE.ordinal();
        }

        @Override
        public int getChildCount() {
            return 0;
        }

        @Override
        public View getView(View convertView, ViewGroup parent, boolean recyclable) {
            View itemView;
            DeviceViewHolder holder;
            // Holder pattern: a new view is inflated and its children are looked up once and
            // stored in the tag. A recycled view reuses that tag instead.
            if (convertView == null) {
                itemView = LayoutInflater.from(this.context).inflate(R.layout.medallion_short_info, parent, false);
                holder = new DeviceViewHolder();
                itemView.setTag(holder);
                holder.uniqueIdText = itemView.findViewById(R.id.txt_medallion_unique_id);
                holder.idView = itemView.findViewById(R.id.medallion_short_info_id);
                holder.connectionText = itemView.findViewById(R.id.txt_medallion_connection);
                holder.nameText = itemView.findViewById(R.id.medallion_short_info_name);
                holder.logoImage = itemView.findViewById(R.id.medallion_short_info_logo_img);
            } else {
                itemView = convertView;
                holder = (DeviceViewHolder) convertView.getTag();
            }
            // These are reset on every bind so a recycled view never shows id or connection text
            // left from an earlier row.
            holder.uniqueIdText.setVisibility(View.GONE);
            holder.idView.setVisibility(View.GONE);
            holder.connectionText.setVisibility(View.GONE);
            holder.connectionText.setText("");
            holder.nameText.setText(type.name);
            holder.logoImage.setImageResource(type.icon);
            itemView.setOnClickListener(this::onItemClicked);
            return itemView;
        }

        @Override
        public void onCollapse() {
        }

        @Override
        public void onExpand() {
        }

        private void onItemClicked(View view) {
            // Maps the kind to its presenter setup call. Any MedallionType not listed here makes
            // the tap do nothing.
            switch (type) {
                case KZN:
                    getViewModel().setupNewKznDevice();
                    break;
                case PRO:
                    getViewModel().setupNewProDevice();
                    break;
                case LIVE2:
                    getViewModel().setupNewLiveTwoDevice();
                    break;
                case WALLE:
                    getViewModel().setupNewWalleDevice();
                    break;
            }
        }
    }

    /**
     * Row for one stored medallion (KZN, Pro or Live 2), showing its id, type name and icon, plus
     * the selection radio.
     */
    public class DeviceItem implements MedallionModel.Item {
        public final MedallionDevice device;
        public final Context context;

        @Override
        public MedallionModel.Item getChild(int position) {
            return null;
        }

        @Override
        public int getChildCount() {
            return 0;
        }

        @Override
        public int getType() {
            return MedallionModel.ItemType.REMY_DEVICE.ordinal();
        }

        public DeviceItem(Context context, MedallionDevice medallionDevice) {
            device = medallionDevice;
            this.context = context;
        }

        @Override
        public View getView(View convertView, ViewGroup parent, boolean recyclable) {
            View itemView;
            ShortInfoViewHolder holder;

            // Same holder reuse as SetupItem, but the tag holds a ShortInfoViewHolder.
            if (convertView == null) {
                itemView = LayoutInflater.from(context).inflate(R.layout.medallion_short_info, parent, false);
                holder = new ShortInfoViewHolder();
                itemView.setTag(holder);

                holder.idText = itemView.findViewById(R.id.medallion_short_info_id);
                holder.nameText = itemView.findViewById(R.id.medallion_short_info_name);
                holder.logoImage = itemView.findViewById(R.id.medallion_short_info_logo_img);
                holder.arrowImage = itemView.findViewById(R.id.medallion_short_info_arrow_img);
            } else {
                itemView = convertView;
                holder = (ShortInfoViewHolder) convertView.getTag();
            }
            // The numeric id is shown as is, for example 42 becomes "42". Id 0 marks an unpaired
            // medallion and shows title_medallion_not_paired instead.
            String idTextStr = Long.toString(device.getId());
            if (device.getId() == 0) {
                idTextStr = getString(R.string.title_medallion_not_paired);
            }
            // Name and icon come from the stored type value, not from which list the device was
            // loaded from.
            MedallionType type = MedallionType.fromValue(device.getMedallionType());
            holder.idText.setText(idTextStr);
            holder.nameText.setText(type.name);
            holder.logoImage.setImageResource(type.icon);
            // If 42 was passed as device_id, the row for device 42 gets remy_radio_btn_selected
            // and every other row gets the default radio. With -1, the arrow is left as it was.
            if (getDeviceId(RemyDeviceListFragment.this) != -1) {
                if (getDeviceId(RemyDeviceListFragment.this) == device.getId()) {
                    holder.arrowImage.setImageResource(R.drawable.remy_radio_btn_selected);
                } else {
                    holder.arrowImage.setImageResource(R.drawable.remy_radio_btn_default);
                }
            }
            itemView.setOnClickListener(this::onItemClicked);

            return itemView;
        }

        @Override
        public void onExpand() {
        }

        @Override
        public void onCollapse() {
        }

        private void onItemClicked(View view) {
            getViewModel().manageDevice(device);
        }
    }

    /**
     * Cached child views for DeviceItem rows.
     */
    public static class ShortInfoViewHolder {
        public ImageView arrowImage;
        public ImageView logoImage;
        public TextView idText;
        public TextView nameText;

        public ShortInfoViewHolder() {
        }
    }

    /**
     * Cached child views for SetupItem rows; idView is only ever hidden, so a plain View is
     * enough.
     */
    public static class DeviceViewHolder {
        public TextView connectionText;
        public View idView;
        public ImageView logoImage;
        public TextView nameText;
        public TextView uniqueIdText;

        public DeviceViewHolder() {
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup group) {
        // A fragment built without arguments keeps deviceId at -1, so no row is marked.
        if (getArguments() != null) {
            deviceId = getArguments().getLong("device_id", -1);
        }
        this.binding = DeviceListBinding.inflate(getLayoutInflater(), group, false);
        // Gives the layout the presenter so bindings in it can call into it.
        this.binding.setPresenter(getViewModel());
        return this.binding.getRoot();
    }

    @Override
    public String getTitle(Context context) {
        return getString(R.string.settings_caps);
    }

    /**
     * Rebuilds the whole list in display order: chooser header, KZN, Pro, optional Live 2,
     * Bluetooth rows, setup header, then setup rows.
     */
    public final void populateList() {
        // Live 2 devices are only offered when the "show_live_2" preference is set.
        boolean isSwitchOn = MelriRiaApplication.getPreferences().getBoolean("show_live_2", false);

        List<MedallionModel.Item> list = new ArrayList<>();
        list.add(new SectionHeaderItem(getContext(), getString(R.string.title_choose_device_caps)));
        // getAll returns an untyped List, hence the cast; each element becomes one DeviceItem.
        for (MedallionDevice device : (List<MedallionDevice>) KznItem.getAll()) {
            Logger4.debug("RemySettingsDeviceListFragment", "kzn medallion:" + device);
            list.add(new DeviceItem(getContext(), device));
        }
        for (MedallionDevice device : (List<MedallionDevice>) ProMedallionDevice.getAll()) {
            Logger4.debug("RemySettingsDeviceListFragment", "pro medallion:" + device);
            list.add(new DeviceItem(getContext(), device));
        }
        // With the preference off, Live 2 devices are left out of the chooser even when some are
        // stored.
        if (isSwitchOn) {
            for (MedallionDevice medallion : (List<MedallionDevice>) DeviceLookup.getAll()) {
                list.add(new DeviceItem(this.getContext(), medallion));
            }
        }
        // Bluetooth devices use WalleItem, not DeviceItem, because they are BluetoothDeviceInfo
        // rather than MedallionDevice.
        for (BluetoothDeviceInfo device : (List<BluetoothDeviceInfo>) BluetoothDeviceInfo.getAll()) {
            list.add(new WalleItem(getContext(), device));
        }
        list.add(new SectionHeaderItem(getContext(), getString(R.string.title_setup_new_device_caps)));
        // Setup rows depend on ActionRepository counts, not on the lists above. Zero registered
        // devices of a kind adds its setup row, and one or more hides it.
        if (ActionRepository.getKznDevices().size() == 0) {
            list.add(new SetupItem(getContext(), MedallionType.KZN));
        }
        if (ActionRepository.getProDevices().size() == 0) {
            list.add(new SetupItem(getContext(), MedallionType.PRO));
        }
        // Live 2 setup needs both the preference on and no registered Live 2 devices.
        if (isSwitchOn && ActionRepository.getLive2Devices().size() == 0) {
            list.add(new SetupItem(getContext(), MedallionType.LIVE2));
        }
        if (ActionRepository.getWalleDevices().size() == 0) {
            list.add(new SetupItem(getContext(), MedallionType.WALLE));
        }
        // A new adapter replaces the old one on every call rather than updating it.
        this.binding.setAdapter(new MedallionModel(list));
    }

    @Override
    public void onStart() {
        // Runs on every start, so devices added or removed by a setup or management screen show up
        // when the user comes back.
        populateList();
        super.onStart();
    }

    @Override
    public SettingsView createNavigator() {
        // The host activity must be a DeviceSettingsActivity; any other host throws
        // ClassCastException here.
        return ((DeviceSettingsActivity) getActivity()).getNavigator();
    }

    @Override
    public MedallionSettingsPresenter createViewModel(Bundle savedInstanceState) {
        // The presenter is shared with the host activity rather than created per fragment.
        return ((DeviceSettingsActivity) getActivity()).getViewModel();
    }

    /**
     * Static accessor the inner item classes use to read the preselected id.
     */
    public static long getDeviceId(RemyDeviceListFragment remyDevicesFragment) {
        return remyDevicesFragment.deviceId;
    }
}
