/*
 * Uploads a firmware file to a medallion or a tag over a Bluetooth file transfer session. Choosing
 * a menu item records the upload type and opens a file chooser; FirmwareLoadTask reads the chosen
 * file into firmwareData and then opens a device-picking advertise screen. The returned device is
 * connected from a background thread that takes the ConnectionManager and the
 * BluetoothActionManager lock, then startUpload opens the session on the UI thread. When the
 * session state turns ACTIVE, the firmware message matching uploadType is sent, and each response
 * replaces the single row shown by FirmwareAdapter. When the transfer ends, the lock and
 * connection manager are released and the screen may turn off again.
 */
package org.melriria.game.ui.demo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.melriria.game.R;
import org.melriria.game.action.base.BluetoothActionManager;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;

import unnamed.AppUtils;
import unnamed.BluetoothConnectorProvider;
import unnamed.BluetoothController;
import unnamed.BluetoothFileTransfer;
import io.reactivex.disposables.CompositeDisposable;
import unnamed.ConnectionManager;
import unnamed.ConnectionState;
import unnamed.DeviceMessage;
import unnamed.DeviceMessage.MessageType;
import unnamed.DeviceWithCustomService;
import io.reactivex.disposables.Disposable;
import unnamed.Logger4;
import unnamed.TagCodec;
import unnamed.Toaster;

public class DemoFWUpdateViaFTPActivity extends BaseBtActivity {

    public final static String TAG = AppUtils.getClassName(DemoFWUpdateViaFTPActivity.class);
    public final String medallionLabel = "Medallion FW upload";
    public final String tagLabel = "Tag FW upload";
    public final String tagViaMedallionLabel = "Tag FW via medallion upload";
    /**
     * True while the session state is ACTIVE; onCreateOptionsMenu hides the upload choices then,
     * so a second upload cannot be started from the menu.
     */
    public boolean uploading = false;
    /**
     * Set in startUpload; releaseSession closes and nulls it when Bluetooth stops.
     */
    public BluetoothFileTransfer session;
    public BluetoothController connectionFactory;
    public FirmwareAdapter adapter;
    /**
     * Set by the menu choice before the file picker opens, and read after the device is chosen to
     * decide which message to send and which picker screen to open.
     */
    public MessageType uploadType;
    /**
     * Filled by FirmwareLoadTask; null or empty means the file could not be read and stops the
     * flow.
     */
    public byte[] firmwareData;
    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onBluetoothReady() {
    }

    @Override
    public void onBluetoothStopped() {
        disposables.clear();
        releaseSession();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Request 1 is the file chooser started from the menu; request 4 is the device picker
        // started after the file loads. A cancel or missing data at either step ends the flow
        // silently.
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED || resultData == null) {
                return;
            }
            loadFirmwareFile(resultData.getData());
        } else if (requestCode == 4) {
            if (resultCode == RESULT_CANCELED || resultData == null) {
                return;
            }
            final DeviceWithCustomService device = (DeviceWithCustomService) resultData.getSerializableExtra("device_key");
            // The picker returns the device under device_key, as written by
            // DemoBTTagAdvertiseActivity's onItemClick.
            connectInBackground(device);
        } else {
            super.onActivityResult(requestCode, resultCode, resultData);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Unsupported Bluetooth is turned into an unchecked exception here, so the activity
            // fails to start.
            connectionFactory = BluetoothConnectorProvider.create(getApplicationContext());
        } catch (BluetoothNotSupportException e) {
            throw new RuntimeException(e);
        }
        if (getSupportActionBar() != null) {
            // The title shows the connection state name and is updated by onStateChanged.
            getSupportActionBar().setTitle(ConnectionState.NOT_ACTIVE.name());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Rebuilt through invalidateOptionsMenu; while uploading, the menu is left empty.
        if (!uploading) {
            menu.add(medallionLabel).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(tagLabel).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(tagViaMedallionLabel).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (!TextUtils.isEmpty(menuItem.getTitle())) {
            switch (menuItem.getTitle().toString()) {
                // A switch on a String compares with equals, so menu titles must match these
                // labels exactly; an unknown non-empty title throws.
                case medallionLabel:
                    uploadType = MessageType.UPLOAD_MEDALLION_FIRMWARE_FILE;
                    break;
                case tagLabel:
                    uploadType = MessageType.UPLOAD_TAG_FIRMWARE_FILE;
                    break;
                case tagViaMedallionLabel:
                    uploadType = MessageType.UPLOAD_TAG_FIRMWARE_VIA_MEDALLION_FILE;
                    break;
                default:
                    throw new RuntimeException("Action not defined");
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");

            // resolveActivity guards against devices with no app that handles ACTION_GET_CONTENT,
            // where startActivityForResult would otherwise throw.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(Intent.createChooser(intent, "Open file"), 1);
            } else {
                Toaster.showMessageText("not found file manager", Toast.LENGTH_SHORT);
            }
        } else {
            this.onBackPressed();
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public void onStop() {
        super.onStop();
        //allow screen off
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Clearing here disposes of the state and transfer subscriptions, which also triggers the
        // doFinally release set up in startUpload.
        disposables.clear();
    }

    public final void releaseSession() {
        if (session != null) {
            session.close();
        }
        session = null;
    }

    /**
     * Static accessor used by FirmwareLoadTask to read the chosen upload type.
     */
    public static MessageType getUploadType(DemoFWUpdateViaFTPActivity activity) {
        return activity.uploadType;
    }

    public static String getLogTag() {
        return TAG;
    }

    public final void loadFirmwareFile(Uri fileUri) {
        try {
            // The descriptor is opened only to log the file size; an IOException here is printed
            // and the load still proceeds.
            ParcelFileDescriptor parcelFileDescriptor = this.getContentResolver().openFileDescriptor(fileUri, "r");
            Log.d(TAG, "input size " + parcelFileDescriptor.getStatSize());
            parcelFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        new FirmwareLoadTask(fileUri, this).execute();
    }


    private void startUpload(DeviceWithCustomService device, FutureTask lock) {
        try {

            session = connectionFactory.openFileTransfer(device);
            // A fresh adapter per upload drops rows from any earlier run.
            setAdapter(adapter = new FirmwareAdapter(this.getApplicationContext()));

            disposables.add(session.observeState().subscribe(this::dispatchStateChange));
            // doFinally runs on completion, error or disposal, so the ConnectionManager release,
            // the lock task and the screen-on reset happen however the transfer ends.
            disposables.add(session.connect(15000L)
                    .doOnSubscribe(this::onTransferStarted)
                    .doFinally(() -> runTaskThenRelease(lock))
                    .subscribe(this::postResult, (thr) -> onUploadError(device, thr), this::disposeSession));

        } catch (BluetoothNotSupportException e) {
            // With no session, no doFinally will run, so the connection manager and lock task are
            // released here before the screen closes.
            ConnectionManager.getInstance().release(this);
            lock.run();
            e.printStackTrace();
            Toaster.showMessageText("cannot open connection", Toast.LENGTH_LONG);
            finish();
        }
    }

    /**
     * On completion the state subscription is disposed of and the session closed; the doFinally
     * action still runs for the transfer.
     */
    private void disposeSession() {
        disposables.clear();
        session.close();
    }

    private void onUploadError(DeviceWithCustomService device, Throwable throwable) {
        Logger4.error(TAG, "Receive error communicate", throwable);
        Toaster.showMessageText("Connection lost, cause = " + throwable.getMessage(), Toast.LENGTH_LONG);
        // The failure is also shown in the list as a medallion firmware upload message for the
        // device, carrying TagCodec.fromInt(-1) as payload, whatever the upload type.
        DeviceMessage result = DeviceMessage.buildMedallionFirmwareUpload(device.getDevice(), TagCodec.fromInt(-1));
        postResult(result);
    }

    /**
     * Undoes what prepareConnection acquired: the ConnectionManager hold first, then the lock's
     * FutureTask, then the screen-on flag is cleared on the UI thread, since doFinally may run on
     * another thread.
     */
    private void runTaskThenRelease(FutureTask futureTask) {
        //release locker
        ConnectionManager.getInstance().release(this);
        //run any action after release
        futureTask.run();
        //allow screen off
        runOnUiThread(this::allowScreenOff);
    }

    /**
     * Called when the transfer subscription starts; the window flag must be changed on the UI
     * thread.
     */
    private void onTransferStarted(Disposable disposable) {
        //keep screen on
        runOnUiThread(this::keepScreenOn);
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Rebuilding the menu lets onCreateOptionsMenu reflect the current uploading flag.
        invalidateOptionsMenu();
    }


    private void allowScreenOff() {
        // allow screen off
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        invalidateOptionsMenu();
    }

    public final void connectInBackground(final DeviceWithCustomService device) {
        // A single-use executor runs one task; shutdown lets its thread end once that task
        // finishes.
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> prepareConnection(device));
        service.shutdown();
    }

    /**
     * Runs off the UI thread because acquiring the lock can block. The ConnectionManager is taken
     * first and, if the wait for the lock is interrupted, released again before the screen
     * finishes.
     */
    private void prepareConnection(DeviceWithCustomService device) {
        //lock bluetooth
        ConnectionManager.getInstance().acquire(ConnectionManager.ConnectionMode.NONE, this);
        // Handed to startUpload, which must run it once the transfer ends or the session fails to
        // open.
        FutureTask futureTask;
        try {
            // will lock against other requests
            futureTask = BluetoothActionManager.acquireLock(40 * 60 * 1000);

        } catch (InterruptedException e) {
            //if cannot get lock
            ConnectionManager.getInstance().release(this);
            this.finish();
            return;
        }
        // Opening the session and setting the adapter touch views, so the upload starts on the UI
        // thread.
        runOnUiThread(() -> startUpload(device, futureTask));
    }

    public final void dispatchStateChange(ConnectionState state) {
        // State changes may arrive off the main thread, so the title and menu updates are posted
        // to the UI thread.
        runOnUiThread(() -> onStateChanged(state));
    }

    private void onStateChanged(ConnectionState state) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(state.name());
        }
        this.uploading = (state == ConnectionState.ACTIVE);
        this.invalidateOptionsMenu();

        if (state == ConnectionState.ACTIVE) {
            // If the session is not connected despite the ACTIVE state, nothing is sent.
            if (!session.isConnected()) return;
            switch (uploadType) {
                case UPLOAD_MEDALLION_FIRMWARE_FILE:
                    session.send(DeviceMessage.buildMedallionFirmwareUpload(null, firmwareData));
                    break;
                case UPLOAD_TAG_FIRMWARE_FILE:
                    session.send(DeviceMessage.buildTagFirmwareUpload(null, firmwareData));
                    break;
                case UPLOAD_TAG_FIRMWARE_VIA_MEDALLION_FILE:
                    // new String uses the platform default charset; the text is scanned for the
                    // part between the version label and the reset label.
                    String firmwareContent = new String(firmwareData);
                    int versionStart = firmwareContent.indexOf("Firmware version: ");
                    int versionEnd = firmwareContent.indexOf("Reset source: ");
                    String versionSubString = (versionStart < 0 || versionEnd < versionStart + 18) ? "0.0.0.0" : firmwareContent.substring(versionStart + 18, versionEnd).trim();
                    if (versionSubString.length() < 7 || versionSubString.length() > 16 || versionSubString.split("\\.").length != 4) {
                        versionSubString = "0.0.0.0";
                    }
                    DeviceMessage action = DeviceMessage.buildTagFirmwareViaMedallionUpload(null, versionSubString, firmwareData);
                    session.send(action);
                    break;
            }
        }
    }

    public final void postResult(final DeviceMessage response) {
        runOnUiThread(() -> showResult(response));
    }

    /**
     * Only the latest response is kept: the list is cleared before each add, so progress updates
     * overwrite a single row.
     */
    private void showResult(DeviceMessage response) {
        ((FirmwareAdapter) getAdapter()).clear();
        ((FirmwareAdapter) getAdapter()).add(response);
        ((FirmwareAdapter) getAdapter()).notifyDataSetChanged();
    }

    public static class FirmwareAdapter extends ArrayAdapter<DeviceMessage> {

        public FirmwareAdapter(Context context) {
            super(context, 0);
        }

        public final String describeAction(DeviceMessage response) {
            switch (response.getMessageType()) {
                case UPLOAD_TAG_FIRMWARE_FILE:
                case UPLOAD_TAG_FIRMWARE_VIA_MEDALLION_FILE:
                case UPLOAD_MEDALLION_FIRMWARE_FILE:
                    // All three upload types carry progress as bytes in the payload's second
                    // element, which TagCodec decodes into the percentage shown.
                    return "Transfer " + TagCodec.toInt((byte[]) response.getPayload().second) + "%";
                default:
                    // Any other message type shows its raw payload bytes.
                    return "Undefined Action. Raw data = " + Arrays.toString((byte[]) response.getPayload().second);
            }
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            FirmwareAdapter.ViewHolder viewHolder;
            // General ListView optimization code.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.listitem_scanresult, viewGroup, false);
                viewHolder = new FirmwareAdapter.ViewHolder();
                view.setTag(viewHolder);
                viewHolder.deviceNameView = view.findViewById(R.id.device_name);
                viewHolder.deviceAddressView = view.findViewById(R.id.device_address);
                viewHolder.dataView = view.findViewById(R.id.data);
            } else {
                viewHolder = (FirmwareAdapter.ViewHolder) view.getTag();
            }

            // put input in screen view
            DeviceMessage result = getItem(i);
            String deviceName = result.getDevice().getName();
            // Unnamed devices show 'No name'.
            if (deviceName == null) {
                deviceName = "No name";
            }
            viewHolder.deviceNameView.setText(deviceName);
            viewHolder.deviceAddressView.setText(result.getDevice().getAddress());
            String txt = "Action: " + (result.getMessageType()) + "\n" +
                    "Content: " + describeAction(result);
            viewHolder.dataView.setText(txt);
            return view;
        }

        // devices view finders
        public static class ViewHolder {
            public TextView deviceNameView;
            public TextView deviceAddressView;
            public TextView dataView;
        }
    }

    public static class FirmwareLoadTask extends BackgroundTask<Object, Object, Object> {

        public final Uri fileUri;
        /**
         * Weak, so a pending load does not keep a finished activity alive; each callback returns
         * early once it has been collected.
         */
        public final WeakReference activityRef;

        public FirmwareLoadTask(Uri fileUri, DemoFWUpdateViaFTPActivity activity) {
            super(getLogTag());
            this.fileUri = fileUri;
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public Object doInBackground(Object... objects) {
            try {
                DemoFWUpdateViaFTPActivity activity = (DemoFWUpdateViaFTPActivity) activityRef.get();
                if (activity == null) return null;

                // Cleared first, so a failed read leaves null, which onPostExecute treats as an
                // invalid file.
                activity.firmwareData = null;
                //simplest method without care about resources
                ByteArrayOutputStream byteArrayInputStream = new ByteArrayOutputStream();
                InputStream inputStream = activity.getContentResolver().openInputStream(fileUri);
                try {
                    int i = 0;
                    // Reads one byte at a time, and the whole file is held in memory. Any exception is
                    // logged and leaves firmwareData null.
                    while ((i = inputStream.read()) != -1) {
                        byteArrayInputStream.write(i);
                    }

                    activity.firmwareData = byteArrayInputStream.toByteArray();
                } finally {
                    inputStream.close();
                }
            } catch (Exception e) {
                // Any exception while opening or reading is logged and swallowed, and firmwareData
                // then stays null.
                Logger4.error(getLogTag(), "cannot parse firmware file", e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Object object) {
            DemoFWUpdateViaFTPActivity activity = (DemoFWUpdateViaFTPActivity) activityRef.get();
            if (activity == null) return;
            activity.hideMessage();
            // Null or empty data shows a toast and ends the flow before the device picker opens.
            if (activity.firmwareData == null || activity.firmwareData.length == 0) {
                Toaster.showMessageText("invalid file ", Toast.LENGTH_SHORT);
                return;
            } else {
                // The message text is built by a provider from the loaded length.
                Toaster.showMessageProvider(() -> getStatusMessage(activity), Toast.LENGTH_SHORT);
            }
            Intent intent;
            // Only a direct tag upload picks from the tag scan screen with select_on_click;
            // medallion and tag-via-medallion uploads pick from the medallion scan screen.
            if (DemoFWUpdateViaFTPActivity.getUploadType(activity) != MessageType.UPLOAD_TAG_FIRMWARE_FILE) {
                intent = new Intent(activity, DemoBTMedallionAdvertiseActivity.class);
            } else {
                intent = new Intent(activity, DemoBTTagAdvertiseActivity.class);
                intent.putExtra("select_on_click", true);
            }
            // Request code 4 routes the chosen device back into onActivityResult's connect branch.
            activity.startActivityForResult(intent, 4);
        }

        public static CharSequence getStatusMessage(DemoFWUpdateViaFTPActivity activity) {
            return "file prepared for transfer size = " + activity.firmwareData.length;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            BaseBtActivity activity = (DemoFWUpdateViaFTPActivity) activityRef.get();
            if (activity == null) return;

            // Shown before loading; onPostExecute hides it.
            activity.showMessage("Validating file");
        }
    }

}
