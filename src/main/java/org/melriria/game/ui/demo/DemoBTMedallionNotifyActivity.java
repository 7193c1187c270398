/*
 * Lists bonded tag devices, connects to the one the user taps, and then shows each packet that
 * device sends. When Bluetooth is ready, populateDevices fills a DeviceListAdapter. connectDevice
 * opens a server connection and a command socket for the chosen device and swaps in a
 * MessageAdapter, whose rows decode each packet by its type. Connection state sets the action bar
 * title and the active flag, which decides whether the menu offers the three requests sent over
 * the connection. A received shot packet is answered with a confirmation written to the socket,
 * and any receive error ends the activity.
 */
package org.melriria.game.ui.demo;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import org.melriria.game.R;
import org.melriria.game.bluetooth.throwable.BluetoothInvalidDataException;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;

import unnamed.ActionRepository;
import unnamed.AppUtils;
import unnamed.BatteryParser;
import unnamed.BluetoothConnection;
import unnamed.BluetoothDataPacket;
import unnamed.BluetoothDataPacket.MessageType;
import unnamed.BluetoothMessage;
import unnamed.BluetoothMessage.WriteCommandType;
import unnamed.BluetoothServer;
import unnamed.BluetoothCommandSocket;
import io.reactivex.disposables.CompositeDisposable;
import unnamed.ConnectionState;
import unnamed.CoordinateUtil;
import unnamed.DeviceWithCustomService;
import io.reactivex.disposables.Disposable;
import unnamed.Logger4;
import unnamed.StatusPacket;
import unnamed.Streams;
import unnamed.TagCodec;
import unnamed.TagUtils;
import unnamed.Toaster;

public class DemoBTMedallionNotifyActivity extends BaseBtActivity {
    /**
     * These titles also serve as string case labels in onOptionsItemSelected. That works only
     * because they are final fields set from literals, so making any of them non-constant breaks
     * compilation.
     */
    public final String batteryLabel = "Listen medallion battery level";
    public final String shotLabel = "Listen medallion shot";
    public final String tagStatesLabel = "Listen medallion tag states";
    public final String clearLabel = "Clear screen";
    public final String tag = AppUtils.getClassName(getClass());

    /**
     * Whichever adapter is on screen: the device list before connecting, the message list after.
     */
    public ArrayAdapter listAdapter;
    /**
     * Set in connectDevice together with socket and cleared together with it in closeConnection.
     */
    public BluetoothServer connection;
    public BluetoothCommandSocket socket;
    /**
     * Recomputed from every connection state on the UI thread; only while true does
     * onCreateOptionsMenu add the three listen items.
     */
    public boolean active = false;
    public final CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * A device must be both supported and carry a tag device name to be listed.
     */
    public static boolean isTagDevice(BluetoothDevice device) {
        if (ActionRepository.isSupportedDevice(device)) {
            return TagUtils.hasTagDeviceName(device);
        }
        return false;
    }

    @Override
    public void onBluetoothReady() {
        populateDevices();
    }

    @Override
    public void onBluetoothStopped() {
        // Subscriptions are disposed before the connection and socket are closed.
        subscriptions.clear();
        closeConnection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            // The title shows NOT_ACTIVE until the first state update replaces it.
            getSupportActionBar().setTitle(ConnectionState.NOT_ACTIVE.name());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(clearLabel)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The menu is rebuilt through invalidateOptionsMenu on each state change and when the
        // receive stream subscribes or ends, so the listen items come and go with the active flag.
        if (active) {
            menu.add(batteryLabel)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(shotLabel)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(tagStatesLabel)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {

        // This is an exact class check: after connecting, the adapter is a MessageAdapter, so taps
        // on message rows do nothing.
        if (this.getAdapter().getClass() == DeviceListAdapter.class) {
            DeviceWithCustomService item = (DeviceWithCustomService) ((DeviceListAdapter) getAdapter()).getItem(position);
            connectDevice(item);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each listen item sends a request packet of its type with the one-byte payload 1. These
        // items exist only while active, which happens after connectDevice has set connection.
        switch (item.getTitle().toString()) {

            case batteryLabel: {
                connection.send(new BluetoothDataPacket(MessageType.BATTERY_LEVEL, new byte[]{1}));
                break;
            }

            case shotLabel: {
                connection.send(new BluetoothDataPacket(MessageType.MEDALLION_SHOT, new byte[]{1}));
                break;
            }

            case tagStatesLabel: {
                connection.send(new BluetoothDataPacket(MessageType.TAG_STATS, new byte[]{1}));
                break;
            }

            // Clear empties whichever adapter is shown, device list or message list.
            case clearLabel: {
                ((ArrayAdapter) getAdapter()).clear();
                ((ArrayAdapter) getAdapter()).notifyDataSetChanged();
                break;
            }
        }

        return true;
    }

    /**
     * The socket is closed in the same branch because connectDevice sets both fields. Both are
     * reset to null either way, so repeated calls do nothing more.
     */
    public final void closeConnection() {
        if (connection != null) {
            connection.close();
            socket.close();
        }
        connection = null;
        socket = null;
    }

    public final void connectDevice(DeviceWithCustomService device) {
        try {
            // The message adapter replaces the device list before the streams are subscribed, so
            // incoming packets always have a list to land in.
            connection = bluetoothProvider.listen(device);
            socket = bluetoothProvider.createSocket(device);
            this.listAdapter = new MessageAdapter(getApplicationContext());
            setAdapter(listAdapter);
            subscriptions.add(connection.observeState()
                    .subscribe(this::onStateChanged));
            // The menu is refreshed when the packet stream is subscribed and again when it
            // terminates or is disposed. Each packet is cast to BluetoothDataPacket and handed on
            // for posting to the UI thread.
            subscriptions.add(connection.receive(-1)
                    .doOnSubscribe(this::refreshMenu)
                    .doFinally(this::invalidateOptionsMenu)
                    .subscribe(packet -> onMessageReceived((BluetoothDataPacket) packet), this::onReceiveError));
        } catch (BluetoothNotSupportException e) {
            // If the connection cannot be opened, a toast is shown and the activity finishes.
            e.printStackTrace();
            Toaster.showMessageText("cannot open connection", Toast.LENGTH_LONG);
            finish();
        }
    }

    /**
     * On ACTIVE, the socket is observed with its items ignored, so only its errors matter, and
     * those close the activity through onReceiveError. The title update is posted because this
     * runs on whichever thread emits the state.
     */
    public final void onStateChanged(ConnectionState state) {
        if (state == ConnectionState.ACTIVE) {
            subscriptions.add(socket.observe(-1)
                    .subscribe(ignored -> { }, this::onReceiveError));
        }
        runOnUiThread(() -> onConnectionState(state));
    }

    private void onConnectionState(ConnectionState state) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(state.name());
        }
        // Any state other than ACTIVE clears the flag and hides the listen items.
        active = state == ConnectionState.ACTIVE;
        invalidateOptionsMenu();
    }

    public final void populateDevices() {
        DeviceListAdapter adapter = new DeviceListAdapter(getApplicationContext());
        // Only already bonded devices are offered; each name-filtered one is converted by
        // TagUtils.tagForDevice. getView and onItemClick cast these items to
        // DeviceWithCustomService.
        Streams.stream(bluetoothProvider.getBondedDevices())
                .filter(DemoBTMedallionNotifyActivity::isTagDevice) // only list devices with correct name
                .forEach(device -> addDevice(adapter, device)); // add to list
        this.listAdapter = adapter;
        setAdapter(adapter);
    }


    public static void addDevice(ArrayAdapter adapter, BluetoothDevice device) {
        adapter.add(TagUtils.tagForDevice(device));
    }

    private void refreshMenu(Disposable d) {
        invalidateOptionsMenu();
    }

    /**
     * Handles errors from both the packet stream and the socket: it logs, shows the cause and
     * finishes the activity.
     */
    private void onReceiveError(Throwable e) {
        Logger4.error(tag, "Receive error communicate", e);
        Toaster.showMessageText("Connection lost, cause = " + e.getMessage(), Toast.LENGTH_LONG);
        finish();
    }

    public final void onMessageReceived(BluetoothDataPacket data) {
        // Packets may arrive off the main thread; posting keeps adapter changes on the UI thread.
        runOnUiThread(() -> addMessage(data));
    }

    private void addMessage(BluetoothDataPacket message) {
        // A shot packet is acknowledged with a confirmation command carrying an empty payload
        // before its row is added. The write is skipped if closeConnection has already cleared the
        // socket.
        if (message.getType() == MessageType.MEDALLION_SHOT && socket != null) {
            socket.write(new BluetoothMessage(null, WriteCommandType.WRITE_MEDALLION_REMY_SHOT_CONFIRMATION, new byte[0]));
        }
        ((MessageAdapter) getAdapter()).add(message);
        ((ArrayAdapter) getAdapter()).notifyDataSetChanged();
    }

    /**
     * Holds DeviceWithCustomService items; resource id 0 goes unused because getView inflates its
     * own layout.
     */
    public static class DeviceListAdapter extends ArrayAdapter {
        public DeviceListAdapter(Context context) {
            super(context, 0);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.simple_list_item, parent, false);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.text = (TextView) convertView.findViewById(R.id.txt_list_item);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            DeviceWithCustomService it = (DeviceWithCustomService) this.getItem(position);
            viewHolder.text.setText(it.getDevice().getName() + "\n" + it.getDevice().getAddress());
            return convertView;

        }


        public static class ViewHolder {
            public TextView text;
        }
    }

    /**
     * Each row shows the sending device, the packet type, the decoded content and the raw bytes.
     */
    public static class MessageAdapter extends ArrayAdapter {
        public MessageAdapter(Context context) {
            super(context, 0);
        }

        /**
         * "%02x" gives two lowercase hex digits, and negative bytes print as unsigned, e.g. 10
         * gives "0a" and -1 gives "ff".
         */
        public static String formatByte(Byte b) {
            return String.format("%02x", b);
        }

        /**
         * Decodes the payload according to the packet type. When a parser throws
         * BluetoothInvalidDataException, a toast is shown and a hex dump is returned instead. This
         * is called from getView, so it runs again each time the row is bound.
         */
        public final String formatMessage(BluetoothDataPacket message) {
            try {
                switch (message.getType()) {
                    case BATTERY_LEVEL: {
                        BatteryParser parser = new BatteryParser(message.getData());
                        return Byte.toString(parser.getLevel());
                    }
                    case MEDALLION_SHOT: {
                        // The shot payload is decoded together with the tag built for the sending
                        // device.
                        CoordinateUtil data = new CoordinateUtil(message.getData(), -1L, TagUtils.tagForDevice(message.getDevice()));
                        return "TagID = " + data.getTagId() + "\n"
                                + "ShotID = " + data.getShotId() + "\n"
                                + "Geo GPRMC = " + data.getGeoGprmc();
                    }

                    case TAG_STATS: {
                        StatusPacket data = new StatusPacket(message.getData());
                        // The battery level is cast to int so it prints as a number.
                        return "TagID = " + data.id + "\n"
                                + "Battery level = " + (int) data.batteryLevel;
                    }

                    default: {
                        // Any other type shows its payload in signed decimal, e.g. [1, -1].
                        return "Undefined Action. Raw data = " + Arrays.toString(message.getData());
                    }
                }
            } catch (BluetoothInvalidDataException e) {
                Toaster.showMessageText("Action data is invalid", Toast.LENGTH_LONG);
                return " Invalid content data = " + TagCodec.toHexString(message.getData());
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.listitem_scanresult, parent, false);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
                viewHolder.deviceAddress = (TextView) convertView.findViewById(R.id.device_address);
                viewHolder.data = (TextView) convertView.findViewById(R.id.data);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Items are the BluetoothDataPacket objects added by addMessage.
            BluetoothDataPacket it = (BluetoothDataPacket) this.getItem(position);
            String deviceName = it.getDevice().getName();
            if (deviceName == null) {
                deviceName = "No name";
            }
            viewHolder.deviceName.setText(deviceName);
            viewHolder.deviceAddress.setText(it.getDevice().getAddress());


            // Raw bytes are boxed through an anonymous ArrayList initializer, each is mapped
            // through formatByte, and Arrays.toString joins them: payload {1, 10, -1} gives "[01,
            // 0a, ff]".
            String content = "Action: " + it.getType() + "\n" + "Content: " + formatMessage(it)
                    + "\n raw data = " + Arrays.toString(Streams.stream(new ArrayList<Byte>() {{
                for (byte b : it.getData()) add(b);
            }}).map(MessageAdapter::formatByte).toArray());

            viewHolder.data.setText(content);
            return convertView;
        }

        public static class ViewHolder {
            public TextView deviceName;
            public TextView deviceAddress;
            public TextView data;
        }
    }
}
