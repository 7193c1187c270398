/*
 * Demo screen that lists bonded medallion devices, connects to the one tapped, sends it read and
 * write commands from the options menu, and lists each response. The list first shows
 * MedallionDeviceAdapter. A tap opens a BluetoothCommandSocket and switches to ResponseAdapter,
 * which the receive subscription fills on the UI thread. Connection-state events set the action
 * bar title and `medallionActive`, which decides whether the command items appear in the menu. A
 * receive error ends the screen, and onBluetoothStopped disposes the subscriptions, closes the
 * socket and resets the state to NOT_ACTIVE.
 */
package org.melriria.game.ui.demo;

import unnamed.AppUtils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.melriria.game.R;
import org.melriria.game.bluetooth.throwable.BluetoothInvalidDataException;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;

import unnamed.BatteryParser;
import unnamed.BluetoothMessage;
import unnamed.BluetoothCommandSocket;
import io.reactivex.disposables.CompositeDisposable;
import unnamed.ConnectionState;
import unnamed.CoordinateUtil;
import unnamed.MedallionDevice;
import unnamed.DeviceTags;
import unnamed.DeviceWithCustomService;
import io.reactivex.disposables.Disposable;
import unnamed.ActionRepository;
import unnamed.Logger2;
import unnamed.Toaster;
import unnamed.Streams;
import unnamed.TagCodec;
import unnamed.TagRecord;
import unnamed.TagUtils;

public class DemoBTLEReadWriteActivity extends BaseBtActivity {

    public final String logTag;

    /**
     * Null until a device is tapped and again after closeConnection. The command menu items that
     * write to it are shown only while medallionActive is true.
     */
    public BluetoothCommandSocket connection;
    public ArrayAdapter listAdapter;

    /**
     * Kept so pairSavedTags can look up the medallion's saved record by its address.
     */
    public DeviceWithCustomService device;

    /**
     * These final fields are initialised with literals, so they are constant variables and can
     * serve as case labels in onOptionsItemSelected. The switch compares menu titles against them.
     */
    public final String batteryLevelLabel = "Get medallion battery level";
    public final String shotLabel = "Get medallion shot";
    public final String manufacturerLabel = "Get medallion Manufacturer";
    public final String modelNumLabel = "Get medallion model num";
    public final String serialNumLabel = "Get medallion serial num";
    public final String hwRevLabel = "Get medallion HW rev";
    public final String fwRevLabel = "Get medallion FW rev";
    public final String swRevLabel = "Get medallion SW rev";
    public final String pairTagsLabel = "Pair saved tags with medallion";
    public final String clearPairedTagsLabel = "Clear paired tags from medallion";
    public final String clearScreenLabel = "Clear screen";

    /**
     * True only while the latest connection state is ACTIVE.
     */
    public boolean medallionActive;
    public final CompositeDisposable subscriptions;

    public DemoBTLEReadWriteActivity() {
        logTag = AppUtils.getClassName(getClass());
        medallionActive = false;
        subscriptions = new CompositeDisposable();
    }

    //region Activity LifeCycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            // The title shows the connection state's name, starting at NOT_ACTIVE before any
            // connection exists.
            getSupportActionBar().setTitle(ConnectionState.NOT_ACTIVE.name());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // "Clear screen" is always shown; the command items follow only for an active medallion.
        menu.add(clearScreenLabel).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (medallionActive) {
            menu.add(batteryLevelLabel).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(shotLabel).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(manufacturerLabel).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(modelNumLabel).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(serialNumLabel).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(hwRevLabel).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(fwRevLabel).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(swRevLabel).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(pairTagsLabel).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(clearPairedTagsLabel).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items without a title are handled as back navigation; titled ones are dispatched by
        // their text.
        if (!TextUtils.isEmpty(item.getTitle())) {
            switch (item.getTitle().toString()) {
                case clearScreenLabel:
                    ((ArrayAdapter) getAdapter()).clear();
                    ((ArrayAdapter) getAdapter()).notifyDataSetChanged();
                    break;
                case batteryLevelLabel:
                    // Read requests carry no payload. The reply arrives through the receive
                    // subscription and is rendered by ResponseAdapter.describeResponse according
                    // to its command type.
                    BluetoothMessage getBatteryLevelRequest = new BluetoothMessage(BluetoothMessage.WriteCommandType.READ_DEVICE_BATTERY_LEVEL, null);
                    connection.write(getBatteryLevelRequest);
                    break;
                case shotLabel:
                    BluetoothMessage getShotRequest = new BluetoothMessage(BluetoothMessage.WriteCommandType.READ_MEDALLION_REMY_SHOT, null);
                    connection.write(getShotRequest);
                    break;
                case manufacturerLabel:
                    BluetoothMessage getManufacturerRequest = new BluetoothMessage(BluetoothMessage.WriteCommandType.READ_DEVICE_MANUFACTURER, null);
                    connection.write(getManufacturerRequest);
                    break;
                case modelNumLabel:
                    BluetoothMessage getModelNumRequest = new BluetoothMessage(BluetoothMessage.WriteCommandType.READ_DEVICE_MN, null);
                    connection.write(getModelNumRequest);
                    break;
                case serialNumLabel:
                    BluetoothMessage getSerialNumRequest = new BluetoothMessage(BluetoothMessage.WriteCommandType.READ_DEVICE_SN, null);
                    connection.write(getSerialNumRequest);
                    break;
                case hwRevLabel:
                    BluetoothMessage getHwRevRequest = new BluetoothMessage(BluetoothMessage.WriteCommandType.READ_DEVICE_HW_REV, null);
                    connection.write(getHwRevRequest);
                    break;
                case fwRevLabel:
                    BluetoothMessage getFwRevRequest = new BluetoothMessage(BluetoothMessage.WriteCommandType.READ_DEVICE_FW_REV, null);
                    connection.write(getFwRevRequest);
                    break;
                case swRevLabel:
                    BluetoothMessage getSwRevRequest = new BluetoothMessage(BluetoothMessage.WriteCommandType.READ_DEVICE_SW_REV, null);
                    connection.write(getSwRevRequest);
                    break;
                case pairTagsLabel:
                    pairSavedTags();
                    break;
                case clearPairedTagsLabel:
                    BluetoothMessage clearPairedTagsRequest = new BluetoothMessage(BluetoothMessage.WriteCommandType.WRITE_MEDALLION_PRO_PAIRED_TAGS_CLEAR, new byte[]{(byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF});
                    connection.write(clearPairedTagsRequest);
                    break;
                default:
                    break;
            }
        } else {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBluetoothReady() {
        // Called on each start once Bluetooth access has succeeded, so the device list is rebuilt
        // and replaces any response list shown before.
        showDeviceList();
    }
    //endregion

    @Override
    public void onItemClick(AdapterView parent, View clickedView, int position, long id) {
        // The exact-class check means taps on response rows are ignored.
        if (getAdapter().getClass() == DemoBTLEReadWriteActivity.MedallionDeviceAdapter.class) {
            connectToDevice((DeviceWithCustomService) ((MedallionDeviceAdapter) getAdapter()).getItem(position));
        }
    }

    public final void showDeviceList() {
        ArrayAdapter adapter = new MedallionDeviceAdapter(getApplicationContext());
        // Only bonded devices that pass isMedallion are listed. Each is stored as the object
        // TagUtils.tagForDevice returns, which onItemClick and MedallionDeviceAdapter read back as
        // DeviceWithCustomService.
        Streams.stream(bluetoothProvider.getBondedDevices())
                .filter(device -> isMedallion(device))
                .forEach(device -> addDeviceToAdapter(adapter, device));
        listAdapter = adapter;
        setAdapter(adapter);
    }

    public final void connectToDevice(DeviceWithCustomService device) {
        this.device = device;
        try {
            // Throws BluetoothNotSupportException, which toasts and finishes below.
            connection = bluetoothProvider.createSocket(device);
            // The response adapter is installed before subscribing, so the cast to ResponseAdapter
            // in addResponse holds for every message.
            listAdapter = new DemoBTLEReadWriteActivity.ResponseAdapter(getApplicationContext());
            setAdapter(listAdapter);
            subscriptions.add(connection.connectionStates().
                subscribe(lifecycleState -> updateConnectionState(lifecycleState)));
            // Menu refreshes happen on subscribe and on completion. Each message is posted to the
            // list, and an error goes to onReceiveError, which finishes the activity. Both
            // subscriptions are in `subscriptions`, so onBluetoothStopped disposes them.
            subscriptions.add(connection.receive(-1L).doOnSubscribe(d -> onConnected(d))
                .doOnComplete(this::invalidateOptionsMenu)
                    .subscribe(message -> postResponse(message),
                        error -> onReceiveError(error)));
        } catch (BluetoothNotSupportException e) {
            e.printStackTrace();
            Toaster.showMessageText("cannot open connection", Toast.LENGTH_LONG);
            finish();
        }
    }

    public final void pairSavedTags() {
        // The saved record is found by the connected device's address. With no record, or none
        // with tags, only a toast is shown.
        MedallionDevice record = TagUtils.findTagByName(device.getDevice().getAddress());
        if (record == null) {
            Toaster.showMessageText("This medallion not setup yet", Toast.LENGTH_LONG);
            return;
        }
        List<TagRecord> tagRecords = DeviceTags.listTagsForItem(record);
        if (tagRecords == null || tagRecords.size() == 0) {
            Toaster.showMessageText("This medallion do not have paired tags", Toast.LENGTH_LONG);
            return;
        }
        // A separate thread spaces the writes without blocking the UI thread. It quits itself once
        // the last tag has been sent.
        HandlerThread sendTagsHandlerThread = new HandlerThread("Send Tags To Medallion");
        sendTagsHandlerThread.start();
        Iterator<TagRecord> iterator = tagRecords.iterator();
        Handler handler = new Handler(sendTagsHandlerThread.getLooper());
        // The first write runs 30 ms after this call and each later one 30 ms after the one
        // before. For 3 tags, writes go out at about 30, 60 and 90 ms, and the thread quits right
        // after the third.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops the thread if nothing is left to send.
                if (!iterator.hasNext()) {
                    sendTagsHandlerThread.quit();
                    return;
                }
                TagRecord record = iterator.next();
                byte[] encodedTag = TagCodec.encodePairTag(record.getTagId(), record.getUserEquipmentID());
                BluetoothMessage pairTagRequest = new BluetoothMessage(BluetoothMessage.WriteCommandType.WRITE_MEDALLION_PRO_PAIR_TAG, encodedTag);
                // Reads the `connection` field when the write runs, not when pairing started.
                connection.write(pairTagRequest);
                if (!iterator.hasNext()) {
                    sendTagsHandlerThread.quit();
                    return;
                }
                handler.postDelayed(this, 30L);
            }
        }, 30L);
    }

    private void onConnected(Disposable d) {
        invalidateOptionsMenu();
    }

    public static boolean isMedallion(BluetoothDevice device) {
        // A device must pass both ActionRepository.isValidDevice and TagUtils.hasTagDeviceName to
        // count as a medallion.
        if (ActionRepository.isValidDevice(device)) {
            return TagUtils.hasTagDeviceName(device);
        }
        return false;
    }

    public static void addDeviceToAdapter(ArrayAdapter adapter, BluetoothDevice device) {
        adapter.add(TagUtils.tagForDevice(device));
    }

    public final void updateConnectionState(final ConnectionState new_state) {
        // State events can arrive off the main thread; title and menu changes are posted to it.
        runOnUiThread(() -> onConnectionStateChanged(new_state));
    }

    private void onConnectionStateChanged(ConnectionState new_state) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(new_state.name());
        }
        // Any state other than ACTIVE hides the command items on the next menu rebuild.
        medallionActive = new_state == ConnectionState.ACTIVE;
        invalidateOptionsMenu();
    }

    private void onReceiveError(Throwable e) {
        Logger2.logException(logTag, "Receive error from socket", e);
        // The error is logged at once; the toast and finish run on the UI thread.
        runOnUiThread(() -> onConnectionLost(e));
    }

    private void onConnectionLost(Throwable cause) {
        // The toast includes the cause's message, then the screen closes.
        Toaster.showMessageText("Connection lost, cause = " + cause.getMessage(), Toast.LENGTH_LONG);
        finish();
    }

    public final void postResponse(final BluetoothMessage response) {
        // Messages may arrive off the main thread, so adapter updates are posted to it.
        runOnUiThread(() -> addResponse(response));
    }

    private void addResponse(BluetoothMessage response) {
        ((ResponseAdapter) getAdapter()).add(response);
        ((ArrayAdapter) getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onBluetoothStopped() {
        // Disposing first means no state or message callbacks from this connection reach the UI
        // after it is closed.
        subscriptions.clear();
        closeConnection();
        // Posted like any other state change: the title becomes NOT_ACTIVE and the command items
        // are hidden.
        updateConnectionState(ConnectionState.NOT_ACTIVE);
    }

    public final void closeConnection() {
        if (connection != null) {
            connection.close();
        }
        // Nulling the field makes a repeated call skip close.
        connection = null;
    }

    /**
     * Adapter for holding bluetooth tags.
     */
    public static class MedallionDeviceAdapter extends ArrayAdapter {

        public MedallionDeviceAdapter(Context context) {
            // Resource id 0 is passed because getView inflates its own layout.
            super(context, 0);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            DeviceViewHolder holder;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.simple_list_item, viewGroup, false);
                holder = new DeviceViewHolder();
                view.setTag(holder);
                holder.nameView = (TextView) view.findViewById(R.id.txt_list_item);
            } else {
                holder = (DeviceViewHolder) view.getTag();
            }
            final DeviceWithCustomService device = (DeviceWithCustomService) getItem(i);
            // Shows the device name and its address on two lines.
            holder.nameView.setText(device.getDevice().getName() + "\n" + device.getDevice().getAddress());
            return view;
        }

        public static class DeviceViewHolder {
            public TextView nameView;
        }
    }

    public static class ResponseAdapter extends ArrayAdapter<BluetoothMessage> {

        public ResponseAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ResponseViewHolder holder;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // Rows are inflated once and their views cached in a holder in the tag; recycled
                // rows skip the lookups.
                view = inflater.inflate(R.layout.listitem_scanresult, viewGroup, false);
                holder = new ResponseViewHolder();
                view.setTag(holder);
                holder.nameView = view.findViewById(R.id.device_name);
                holder.addressView = view.findViewById(R.id.device_address);
                holder.dataView = view.findViewById(R.id.data);
            } else {
                holder = (ResponseViewHolder) view.getTag();
            }
            final BluetoothMessage response = getItem(i);
            String deviceName = response.getDevice().getName();
            // Devices without a name show "No name".
            if (deviceName == null) {
                deviceName = "No name";
            }
            holder.nameView.setText(deviceName);
            holder.addressView.setText(response.getDevice().getAddress());
            // Each row shows the command type and its decoded content.
            String data = "Action: " + response.getCommandType() + "\n" + "Content: " + describeResponse(response);
            holder.dataView.setText(data);
            return view;
        }

        /**
         * Chooses a decoder by command type. Shot data goes through CoordinateUtil and the battery
         * level through BatteryParser, shown as a decimal byte. The text fields are decoded with
         * the platform default charset. Any other type shows its raw bytes, for example "[1, 2]".
         */
        public final String describeResponse(BluetoothMessage response) {
            try {
                switch (response.getCommandType()) {
                    case READ_MEDALLION_REMY_SHOT:
                        CoordinateUtil coordinate = new CoordinateUtil(response.getData(), -1L, TagUtils.tagForDevice(response.getDevice()));
                        return "TagID = " + coordinate.getTagId() + "\n" +
                                "ShotID = " + coordinate.getShotId() + "\n" +
                                "Geo GPRMC = " + coordinate.getGprmc();
                    case READ_DEVICE_BATTERY_LEVEL:
                        byte[] buffer = response.getData();
                        BatteryParser parser = new BatteryParser(buffer);
                        return Byte.toString(parser.getLevel());
                    case READ_DEVICE_MANUFACTURER:
                        buffer = response.getData();
                        return new String(buffer);
                    case READ_DEVICE_MN:
                        buffer = response.getData();
                        return new String(buffer);
                    case READ_DEVICE_SN:
                        buffer = response.getData();
                        return new String(buffer);
                    case READ_DEVICE_HW_REV:
                        buffer = response.getData();
                        return new String(buffer);
                    case READ_DEVICE_FW_REV:
                        buffer = response.getData();
                        return new String(buffer);
                    case READ_DEVICE_SW_REV:
                        buffer = response.getData();
                        return new String(buffer);
                    default:
                        return "Undefined Action. Raw data = " + Arrays.toString(response.getData());
                }
            } catch (BluetoothInvalidDataException e) {
                // Invalid data gives a toast each time the row is bound, and the bytes are shown
                // as hex.
                Toaster.showMessageText("Action data is invalid", Toast.LENGTH_LONG);
                return " Invalid content data = " + TagCodec.toHexString(response.getData());
            }
        }

        public static class ResponseViewHolder {
            public TextView nameView;
            public TextView addressView;
            public TextView dataView;
        }
    }
}
