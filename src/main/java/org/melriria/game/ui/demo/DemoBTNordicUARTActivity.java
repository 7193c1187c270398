/*
 * Lists the supported devices from bluetoothProvider and, after one is tapped, runs a text session
 * with it: typed text is written to the UART RX characteristic, and lines that arrive as
 * notifications on the UART TX characteristic are listed on screen. Two wrappers share one
 * registry connection. uartClient does the writing and reports connection state, while connection
 * turns on and receives the notifications. Callbacks are moved to the UI thread through
 * postStateChange and postReceived before they touch views, the menu or receiveBuffer. All
 * subscriptions live in one CompositeDisposable, which is cleared along with the clients when
 * Bluetooth stops.
 */
package org.melriria.game.ui.demo;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.melriria.game.R;

import unnamed.AccessMode;
import unnamed.ActionRepository;
import unnamed.AppUtils;
import unnamed.BleConnectionRegistry;
import unnamed.BluetoothNotifyWrapper;
import unnamed.BluetoothSocketWrapper;
import io.reactivex.disposables.CompositeDisposable;
import unnamed.ConnectionState;
import unnamed.DeviceEvent;
import io.reactivex.disposables.Disposable;
import unnamed.GattUuid;
import unnamed.Logger4;
import unnamed.Streams;
import unnamed.Toaster;

public class DemoBTNordicUARTActivity extends BaseBtActivity {
    public final String tag;
    /**
     * Write side and source of connection states; null until connectDevice runs and null again
     * after closeClients.
     */
    public BluetoothSocketWrapper uartClient;
    /**
     * Holds whichever list is shown: the device list from loadDevices, or the message list from
     * connectDevice.
     */
    public ArrayAdapter adapter;
    public final String sendLabel;
    public final String clearLabel;
    /**
     * True only while the last reported state is ACTIVE; onCreateOptionsMenu reads it to decide
     * whether to add Send.
     */
    public boolean connected;
    public final CompositeDisposable subscriptions;
    /**
     * Notification side, built on the same registry connection as uartClient and set and cleared
     * together with it.
     */
    public BluetoothNotifyWrapper connection;
    /**
     * Received text not yet ended by CRLF. It starts as an empty string so the first append does
     * not begin with the text null.
     */
    public String receiveBuffer;

    /**
     * Error path of the notification stream. It logs under tag and shows a long toast, whose text
     * ends in null when the Throwable has no message.
     */
    private void showConnectionError(Throwable error) {
        Logger4.error(this.tag, "Receive error communicate", error);
        Toaster.showMessageText("Connection lost, cause = " + error.getMessage(), Toast.LENGTH_LONG);
    }

    /**
     * Called on the UI thread through postStateChange. After the connected flag changes,
     * invalidateOptionsMenu makes Android call onCreateOptionsMenu again, so Send appears or
     * disappears.
     */
    private void onConnectionStateChanged(ConnectionState state) {
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle(state.name());
        }

        this.connected = state == ConnectionState.ACTIVE;
        this.invalidateOptionsMenu();
        if (state == ConnectionState.ACTIVE) {
            // Enable notifications on the UART TX characteristic
            String[] metas = new String[]{GattUuid.UART_SERVICE.rawUUID, GattUuid.UART_TX_CHARACTERISTIC.rawUUID, GattUuid.CHARACTERISTIC_CONFIGURATION_DESCRIPTOR.rawUUID};
            // Sent through connection rather than uartClient, and sent again on every switch to
            // ACTIVE.
            this.connection.notifyMessage(new DeviceEvent(null, metas, new byte[]{1}));
        }

    }

    /**
     * Appends the chunk and moves at most one complete line to the message list per call. Example:
     * buffer "ab" plus chunk "c\r\nde" gives "abc\r\nde"; index is 3, "abc" is added and "de"
     * stays. When a chunk holds two CRLFs, only the first line is added now and the second waits
     * for a later chunk. The casts need the NordicMessageAdapter that connectDevice installs.
     */
    private void appendReceived(DeviceEvent event) {
        String delims = "\r\n";
        this.receiveBuffer += new String(event.getData());
        int index = this.receiveBuffer.indexOf(delims);
        if (index >= 0) {
            ((NordicMessageAdapter) this.getAdapter()).add(this.receiveBuffer.substring(0, index));
            ((ArrayAdapter) this.getAdapter()).notifyDataSetChanged();
            this.receiveBuffer = this.receiveBuffer.substring(index + delims.length(), this.receiveBuffer.length());
        }
    }

    /**
     * Writes the bytes of text to the UART RX characteristic as given, with no terminator added,
     * so callers supply CRLF. uartClient must be non-null, which holds only after connectDevice.
     */
    public final void sendText(String text) {
        String[] metas = new String[]{AccessMode.WRITE.name(), GattUuid.UART_SERVICE.rawUUID, GattUuid.UART_RX_CHARACTERISTIC.rawUUID};
        DeviceEvent event = new DeviceEvent(null, metas, text.getBytes());
        this.uartClient.sendMessage(event);
    }

    /**
     * Builds a fresh device list each time, keeping only devices that isSupportedDevice accepts.
     * If the provider returns no devices, an empty list is shown.
     */
    public final void loadDevices() {
        NordicDeviceAdapter adapter = new NordicDeviceAdapter(this.getApplicationContext());
        Streams.of(this.bluetoothProvider.getDevices())
                .filter(device -> isSupportedDevice((BluetoothDevice) device))
                .forEach(device -> adapter.add((BluetoothDevice) device));
        this.adapter = adapter;
        this.setAdapter(adapter);
    }

    /**
     * Asks for one line of text. Send passes it to onSendClicked, Back only dismisses, and
     * cancelling the dialog sends nothing.
     */
    public final void showSendDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        EditText input = new EditText(this.getApplicationContext());
        builder.setTitle("Enter Message");
        builder.setView(input);
        builder.setPositiveButton("Send", (dialog, which) -> {
            this.onSendClicked(input, dialog, which);
        });
        builder.setNegativeButton("Back", (dialog, which) -> {
            onBackClicked(dialog, which);
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * clear is used rather than dispose so the same CompositeDisposable can take the subscriptions
     * of a later connectDevice.
     */
    @Override
    public void onBluetoothStopped() {
        this.subscriptions.clear();
        this.closeClients();
    }

    @Override
    public void onCreate(Bundle state) {
        // The title shows NOT_ACTIVE until onConnectionStateChanged reports the first real state.
        super.onCreate(state);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle(ConnectionState.NOT_ACTIVE.name());
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(this.clearLabel);
        // Clear stays in the bar and
        // Send goes to the overflow.
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Send is added only while the state is ACTIVE; otherwise the menu holds just Clear
        // screen.
        if (this.connected) {
            item = menu.add(this.sendLabel);
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The exact class is compared, so once connectDevice has installed the message list, taps
        // are ignored and only a device row starts a connection.
        if (this.getAdapter().getClass() == NordicDeviceAdapter.class) {
            BluetoothDevice device = ((NordicDeviceAdapter) this.getAdapter()).getItem(position);
            this.connectDevice(device);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are told apart by title, so these case strings must stay equal to sendLabel and
        // clearLabel. An item whose title is empty or null goes back instead.
        if (!TextUtils.isEmpty(item.getTitle())) {
            String title = item.getTitle().toString();
            switch (title) {
                case "Send":
                    this.showSendDialog();
                    break;
                case "Clear screen":
                    ((ArrayAdapter) this.getAdapter()).clear();
                    ((ArrayAdapter) this.getAdapter()).notifyDataSetChanged();
                    break;
            }
        } else {
            this.onBackPressed();
        }

        return true;
    }

    /**
     * Closes and nulls both wrappers when present; a second call, or a call before any connection,
     * changes nothing.
     */
    public final void closeClients() {
        if (this.connection != null) {
            this.connection.close();
        }

        this.connection = null;
        if (this.uartClient != null) {
            this.uartClient.close();
        }

        this.uartClient = null;
    }

    /**
     * Switches the screen from devices to messages, then opens both wrappers on the registry
     * connection for device. The message adapter is installed before the subscriptions because
     * appendReceived casts the current adapter to NordicMessageAdapter.
     */
    public final void connectDevice(final BluetoothDevice device) {
        this.uartClient = new BluetoothSocketWrapper(this.getApplicationContext(), BleConnectionRegistry.getInstance().getConnection(device));
        this.adapter = new NordicMessageAdapter(this.getApplicationContext());
        this.setAdapter(this.adapter);
        this.connection = new BluetoothNotifyWrapper(this.getApplicationContext(), BleConnectionRegistry.getInstance().getConnection(device));
        // The menu is rebuilt when the notification stream is subscribed and again when it ends by
        // error or disposal. Events go to postReceived and errors go to showConnectionError.
        this.subscriptions.add(connection.receive(-1L).doOnSubscribe(disposable -> refreshMenu((Disposable) disposable)).doFinally(() -> this.invalidateOptionsMenu()).subscribe(event -> postReceived((DeviceEvent) event), error -> showConnectionError((Throwable) error)));
        this.subscriptions.add(this.uartClient.observeStateChange().subscribe(state -> postStateChange(state)));
        // Values and errors from this read stream go to empty handlers. Because an error consumer
        // is supplied, a read error does not raise OnErrorNotImplementedException.
        this.subscriptions.add(this.uartClient.read(-1L).subscribe(value -> onDataIgnored((DeviceEvent) value), value -> onErrorIgnored((Throwable) value)));
    }

    public static boolean isSupportedDevice(BluetoothDevice device) {
        return ActionRepository.isSupported(device);
    }

    /**
     * Appends CRLF to the typed text, the same line ending that appendReceived splits incoming
     * data on.
     */
    private void onSendClicked(EditText input, DialogInterface dialog, int which) {
        String text = input.getText().toString();
        this.sendText(text + "\r\n");
    }

    public static void onBackClicked(DialogInterface dialog, int which) {
        AppUtils.dismissDialogInterface(dialog);
    }

    private void refreshMenu(Disposable ignored) {
        this.invalidateOptionsMenu();
    }

    /**
     * These labels are matched again, as literals, in onOptionsItemSelected.
     */
    public DemoBTNordicUARTActivity() {
        super();
        this.tag = AppUtils.getClassName(this.getClass());
        this.sendLabel = "Send";
        this.clearLabel = "Clear screen";
        this.connected = false;
        this.subscriptions = new CompositeDisposable();
        this.receiveBuffer = "";
    }

    public static void onDataIgnored(DeviceEvent event) {
    }

    public static void onErrorIgnored(Throwable error) {
    }

    @Override
    public void onBluetoothReady() {
        this.loadDevices();
    }

    /**
     * runOnUiThread runs the action at once when already on the UI thread and posts it otherwise,
     * so menu and title changes always happen on the UI thread.
     */
    public final void postStateChange(ConnectionState state) {
        this.runOnUiThread(() -> this.onConnectionStateChanged(state));
    }

    /**
     * Same hand-off for received chunks, so receiveBuffer and the adapter are only touched on the
     * UI thread.
     */
    public final void postReceived(DeviceEvent event) {
        this.runOnUiThread(() -> this.appendReceived(event));
    }

    /**
     * Created with resource id 0, so getView builds rows itself. Each message row is a bare
     * TextView, reused through the holder stored in its tag.
     */
    public static class NordicMessageAdapter extends ArrayAdapter<String> {
        public NordicMessageAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View recycled, ViewGroup parent) {
            View recycledview = recycled;
            DemoBTNordicUARTActivity.NordicMessageAdapter.NordicMessageViewHolder nordicmessageviewholder;
            if (recycled == null) {
                recycledview = new TextView(this.getContext());
                nordicmessageviewholder = new DemoBTNordicUARTActivity.NordicMessageAdapter.NordicMessageViewHolder();
                nordicmessageviewholder.label = (TextView) recycledview;
                recycledview.setTag(nordicmessageviewholder);
            } else {
                nordicmessageviewholder = (DemoBTNordicUARTActivity.NordicMessageAdapter.NordicMessageViewHolder) recycled.getTag();
            }

            nordicmessageviewholder.label.setText((CharSequence) this.getItem(position));
            return recycledview;
        }

        public static class NordicMessageViewHolder {
            public TextView label;

            public NordicMessageViewHolder() {
            }
        }
    }

    /**
     * Rows inflate simple_list_item and show the device name and address on two lines. getName may
     * return null, which is printed as the text null.
     */
    public static class NordicDeviceAdapter extends ArrayAdapter<BluetoothDevice> {
        public NordicDeviceAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View recycled, ViewGroup parent) {
            View recycledview = recycled;
            DemoBTNordicUARTActivity.NordicDeviceAdapter.NordicDeviceViewHolder nordicdeviceviewholder;
            if (recycled == null) {
                recycledview = LayoutInflater.from(this.getContext()).inflate(R.layout.simple_list_item, parent, false);
                nordicdeviceviewholder = new DemoBTNordicUARTActivity.NordicDeviceAdapter.NordicDeviceViewHolder();
                recycledview.setTag(nordicdeviceviewholder);
                nordicdeviceviewholder.label = (TextView) recycledview.findViewById(R.id.txt_list_item);
            } else {
                nordicdeviceviewholder = (DemoBTNordicUARTActivity.NordicDeviceAdapter.NordicDeviceViewHolder) recycled.getTag();
            }

            BluetoothDevice device = this.getItem(position);
            nordicdeviceviewholder.label.setText(device.getName() + "\n" + device.getAddress());
            return recycledview;
        }

        public static class NordicDeviceViewHolder {
            public TextView label;

            public NordicDeviceViewHolder() {
            }
        }
    }
}
