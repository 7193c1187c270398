/*
 * Runs a repeating firmware-upload test against one chosen Bluetooth device, alternating between
 * two firmware images and keeping per-iteration rows plus totals in a list. Setup goes menu
 * choice, then two file picks loaded by FirmwareLoadTask, then a device picker whose result calls
 * onLoopResult(null) to start the loop. Each iteration listens for the device's advertisement,
 * waits three minutes, reads its firmware version, uploads an image, and on completion or any
 * error calls onLoopResult again, which closes the current row and starts the next. Row 0 of
 * ResultAdapter is the totals row, row 1 the running iteration and row 2 the previous one.
 */
package org.melriria.game.ui.demo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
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
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.concurrent.FutureTask;

import org.melriria.game.R;
import org.melriria.game.action.base.BluetoothActionManager;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.bluetooth.throwable.BluetoothInvalidDataException;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;

import unnamed.ActionRepository;
import unnamed.AppUtils;
import unnamed.AdvertisementMessage;
import unnamed.BluetoothConnectorProvider;
import unnamed.BluetoothController;
import unnamed.BluetoothFileTransfer;
import unnamed.BluetoothMessage;
import unnamed.BluetoothCommandSocket;
import unnamed.ClubNameFormatter;
import io.reactivex.disposables.CompositeDisposable;
import unnamed.ConnectionManager;
import unnamed.ConnectionState;
import unnamed.DeviceMessage;
import unnamed.DeviceWithCustomService;
import unnamed.KznTag;
import unnamed.Logger4;
import unnamed.MedallionClient;
import unnamed.ProTag;
import unnamed.TagCodec;
import unnamed.ShotMessage;
import unnamed.Toaster;

public class DemoLoopFWTagUpdateActivity extends BaseBtActivity {

    public static final String TAG =  AppUtils.getClassName(DemoLoopFWTagUpdateActivity.class);
    /**
     * Request code shared by both firmware file picks; whether firstFirmware is already set
     * decides which slot the picked file fills.
     */
    private static final int REQUEST_OPEN_FILE_FIRST = 1;
    /**
     * Request code for the device picker; its result starts the test loop.
     */
    private static final int REQUEST_PICK_DEVICE = 4;

    /**
     * Created in onCreate and used to open both the upload transfer and the version-reading
     * command socket to deviceKey.
     */
    public BluetoothController connector;
    public ArrayAdapter adapter;
    /**
     * The upload transfer of the current iteration; closeConnection closes it and sets it to null.
     */
    public BluetoothFileTransfer connection;
    /**
     * The two loaded images; useFirstFirmware picks which one the next upload sends.
     */
    public byte[] firstFirmware;
    public byte[] secondFirmware;
    /**
     * Set from the tapped menu title; it chooses the upload message builder and which device
     * picker activity opens.
     */
    public DeviceMessage.MessageType uploadType;

    /**
     * Lock taken once in onBluetoothReady; onBluetoothStopped runs it and clears the field so a
     * later ready callback takes a new one.
     */
    public FutureTask keepAliveTask;
    public Vibrator vibrator;

    /**
     * These titles are compile-time constants, which lets onOptionsItemSelected use them as switch
     * cases; renaming one changes both the menu text and the match.
     */
    public final String medallionMenuTitle = "Medallion FW upload";
    public final String tagMenuTitle = "Tag FW upload";

    /**
     * Null until a device is picked; the upload menu items are shown only while it is null.
     */
    public DeviceWithCustomService deviceKey = null;
    /**
     * Starts false, and the kickoff onLoopResult(null) flips it to true, so the first upload sends
     * firstFirmware.
     */
    public boolean useFirstFirmware = false;
    /**
     * Holds the upload and version-read subscriptions; cleared in onStop, onBluetoothStopped and
     * the completion handlers.
     */
    public final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Holds each iteration's advertisement-listening composite; disposed only in onDestroy.
     */
    public final CompositeDisposable advertiseSubscriptions = new CompositeDisposable();

    //stat
    public int attemptCount = 0;
    /**
     * Starts at -1 because the kickoff call onLoopResult(null) counts as a success, so the first
     * real success brings it to 1; attemptCount likewise counts the kickoff, hence the
     * attemptCount - 1 divisors in ResultAdapter.
     */
    public int  successCount = -1;
    public int  mismatchCount = 0;
    public long totalDuration = 0;
    /**
     * Large start value so the first measured duration always replaces it; it is 100000000 ms,
     * shown as B = 100000 until a success is timed.
     */
    public long  minDuration = 100000000;
    public long maxDuration = 0;
    /**
     * Time the latest iteration ended; shown as "last loop" in the totals row.
     */
    public long lastTime = 0;
    /**
     * Taken from TAG_SHOT advertisements of the chosen device.
     */
    public int batteryLevel = 0;
    /**
     * Wanted vibration state; restoreVibration reapplies it every 600 ms until it turns false.
     */
    public boolean vibrating = false;
    /**
     * Main-thread handler used to schedule the repeated vibration.
     */
    public Handler handler = new Handler(Looper.getMainLooper());


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without Bluetooth support the screen cannot work, so the checked exception is rethrown
        // unchecked and creation fails.
        try {
            connector = BluetoothConnectorProvider.create(getApplicationContext());
        } catch (BluetoothNotSupportException e) {
            throw new RuntimeException(e);
        }

        // The first item is the totals row at position 0; each iteration's row is later inserted
        // at index 1 above older ones.
        adapter = new ResultAdapter(this);
        adapter.add(new ResultAdapter.LoopRecord());
        setAdapter(adapter);
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBluetoothReady() {
        // Keeps the screen on while the long-running loop is active.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ConnectionManager.getInstance().acquire(ConnectionManager.ConnectionMode.NONE, DemoLoopFWTagUpdateActivity.this);

        // Guard so repeated ready callbacks do not take a second lock while one is held.
        if(keepAliveTask == null) {
            try {
                BluetoothActionManager.getInstance();
                // 40 * 60 * 1000 = 2,400,000 ms.
                keepAliveTask = BluetoothActionManager.acquireLock(40 * 60 * 1000 /*40 min*/);
            } catch (InterruptedException ex) {
                finish();
            }
        }
    }

    @Override
    public void onBluetoothStopped() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ConnectionManager.getInstance().release(DemoLoopFWTagUpdateActivity.this);

        // Subscriptions are cleared before the transfer is closed so no handler reacts to the
        // close.
        subscriptions.clear();
        closeConnection();

        if(keepAliveTask != null){
            keepAliveTask.run();
            keepAliveTask = null;
        }
    }

    /**
     * Ends the iteration in row 1 with result (null for success), updates totals, inserts a fresh
     * row at index 1 and starts listening for the device's advertisement. Called by the kickoff,
     * upload completion, and upload, version-read and listen errors.
     */
    public final void onLoopResult(Throwable result){
        lastTime = System.currentTimeMillis();
        attemptCount++;
        ResultAdapter.LoopRecord item = null;

        // On the kickoff call only the totals row exists, so there is no row to close.
        if(adapter.getCount() > 1) {
            item = (ResultAdapter.LoopRecord) adapter.getItem(1);
            item.setEndTime(lastTime);
        }

        if(result == null){
            if(item != null) {
                item.setAddress(new ClubNameFormatter(getApplicationContext(), "SUCCESS").setColor(R.color.fuseGreenLte).bold().build().toString());
                // startUpload resets startTime, so this measures from upload start to its end;
                // e.g. start 10,000 and end 130,000 adds 120,000 ms to totalDuration and may set
                // max and min.
                long l = (item.getEndTime() - item.getStartTime());
                totalDuration += l;
                if(maxDuration < l){
                    maxDuration = l;
                }
                if(minDuration > l){
                    minDuration = l;
                }
            }
        }else{
            if(item != null) {
                item.setAddress(new ClubNameFormatter(getApplicationContext(), result.getMessage()).setColor(R.color.red_orange).bold().build().toString());
            }
        }

        // Counts the kickoff call too, which the -1 start value offsets.
        if(result == null){
            successCount++;
        }

        ResultAdapter.LoopRecord LoopRecord = new ResultAdapter.LoopRecord();
        LoopRecord.setIteration(attemptCount);
        LoopRecord.setStartTime(lastTime);
        LoopRecord.setAddress("Listen Tag advertisement");

        // Inserting at index 1 moves the previous iteration to index 2, where
        // onFirmwareVersionRead sets its target version.
        adapter.insert(LoopRecord, 1);
        runOnUiThread(this::refreshListAfterResult);

        // The image alternates only after a success; after a failure the same image is sent again.
        if(result == null){
            useFirstFirmware = !useFirstFirmware;
        }

        MedallionClient client;
        try {
            client = bluetoothProvider.createClient(ProTag.create(null), KznTag.create(null));
        } catch (BluetoothNotSupportException ex) {
            Toaster.showMessageText(getString(R.string.message_ble_not_supported), Toast.LENGTH_SHORT);
            finish();
            return;
        }

        // Each iteration gets its own composite, added to advertiseSubscriptions so onDestroy
        // disposes it even if the device never advertises.
        final CompositeDisposable bleSubscriptions = new CompositeDisposable();
        advertiseSubscriptions.add(bleSubscriptions);
        // Any state emission from the client starts the vibration loop.
        bleSubscriptions.add(client.observeState().subscribe(state -> onConnectionStarted(state)));

        // doFinally closes the client however the stream ends; the error path closes it and starts
        // a new iteration with the error as its result.
        bleSubscriptions.add(client.receive(-1).doFinally(client::close).subscribe(
                object -> {
                    // The result of the iteration just closed is passed through to
                    // onAdvertiseResult.
                    onAdvertiseResult(client, bleSubscriptions, result, object);
                },
                h -> {
                    client.close();
                    onListenError(bleSubscriptions, h);
                }
        ));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_OPEN_FILE_FIRST){
            // A cancelled or empty pick leaves the loaded images unchanged.
            if(resultCode == RESULT_CANCELED || data == null){
                return;
            }

            onFileSelected(data.getData());
        }else if (requestCode == REQUEST_PICK_DEVICE){
            if(resultCode == RESULT_CANCELED || data == null){
                return;
            }

            // The picker returns the device under "device_key"; invalidating the menu hides the
            // upload items now that a device is set, and onLoopResult(null) starts the loop.
            deviceKey = (DeviceWithCustomService)data.getSerializableExtra("device_key");
            invalidateOptionsMenu();
            onLoopResult(null);
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final void onFileSelected(Uri uri) {

        try {
            // The descriptor is opened only to log the file size; the bytes are read by
            // FirmwareLoadTask in the background.
            ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
            Log.d(TAG, "input size " + parcelFileDescriptor.getStatSize());
            parcelFileDescriptor.close();

            // firstFirmware == null sends the file to the first slot, otherwise to the second.
            FirmwareLoadTask task = new FirmwareLoadTask(DemoLoopFWTagUpdateActivity.this, uri, firstFirmware == null);
            task.execute();
        } catch (IOException e) {
            Toaster.showMessageText("Cannot evaluate file ", Toast.LENGTH_LONG);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(deviceKey == null) {
            menu.add(medallionMenuTitle).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(tagMenuTitle).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        advertiseSubscriptions.dispose();
        vibrator = null;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An item with an empty title is handled as back navigation, such as the home-as-up arrow
        // enabled in onCreate.
        if(!TextUtils.isEmpty(item.getTitle())) {
            switch (item.getTitle().toString()) {
                case medallionMenuTitle:
                    uploadType = DeviceMessage.MessageType.UPLOAD_MEDALLION_FIRMWARE_FILE;
                break;
                case tagMenuTitle:
                    uploadType = DeviceMessage.MessageType.UPLOAD_TAG_FIRMWARE_FILE;
                break;
                default:
                    // Only the two upload titles are expected; any other titled item throws.
                    throw new RuntimeException("Action not defined");
            }
            pickFirmwareFile();
        }else{
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Clearing subscriptions ends any running upload or version read; the advertisement
        // listening in advertiseSubscriptions keeps running.
        subscriptions.clear();
        if(vibrator != null){
            vibrator.cancel();
        }
    }

    public final void pickFirmwareFile() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Any MIME type is accepted; the chooser title names which slot, FIRST or SECOND, the file
        // will fill.
        intent.setType("*/*");

        // resolveActivity returns null when no installed app can handle the content request.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(intent, "Open" + (firstFirmware == null ? "FIRST" : "SECOND") + " file"), REQUEST_OPEN_FILE_FIRST);
        } else {
            Toaster.showMessageText("not found file manager", Toast.LENGTH_SHORT);
        }
    }

    public final void closeConnection(){
        if(connection != null){
            connection.close();
        }
        connection = null;
    }

    public final void startFirmwareActivation(){
        // The image is chosen here and captured, so the upload sends that array even if
        // useFirstFirmware changes later.
        final byte[] firmware = useFirstFirmware ? firstFirmware : secondFirmware;
        // start connection for activation
        ResultAdapter.LoopRecord item = (ResultAdapter.LoopRecord)adapter.getItem(1);
        item.setAddress("uploading FW ACTIVATING");
        runOnUiThread(this::refreshListAfterPrepare);

        ActionRepository.execute(() -> startUpload(firmware));
    }

    /**
     * Called once the device's advertisement is seen; after 3 * 60 * 1000 = 180,000 ms the
     * firmware version is read.
     */
    public final void scheduleNextLoop(boolean result) {
        ResultAdapter.LoopRecord item = (ResultAdapter.LoopRecord)adapter.getItem(1);
        item.setAddress("delay 3 minutes");
        runOnUiThread(this::refreshListAfterDelay);
        ActionRepository.executeDelayed(this::requestFirmwareVersion, 3 * 60 * 1000);
    }

    private void startUpload(byte[] firmware){
        ResultAdapter.LoopRecord item = (ResultAdapter.LoopRecord)adapter.getItem(1);
        // Resetting the start time makes the row's duration cover only the upload.
        item.setStartTime(System.currentTimeMillis());
        runOnUiThread(this::refreshListAfterUpload);
        try {
            connection = connector.createTransfer(deviceKey);

            // The firmware is written when the state becomes ACTIVE; received messages report
            // progress, and error or completion ends the iteration through onLoopResult.
            subscriptions.add(connection.observeState().subscribe(s -> { onUploadState(firmware, s); }));
            subscriptions.add(connection.receive(30_000).subscribe(s -> { onUploadProgress(s); }, s -> { onUploadError(s); }, () -> { onUploadComplete(); }));
        } catch (BluetoothNotSupportException ex) {
            Toaster.showMessageText("cannot open connection", Toast.LENGTH_LONG);
            finish();
        }
    }

    private void onUploadState(byte[] firmware, ConnectionState state) {
        if (state == ConnectionState.ACTIVE) {
            // ACTIVE can be seen without a live connection, in which case nothing is written.
            if(!connection.isConnected()){
                return;
            }

            ResultAdapter.LoopRecord item = (ResultAdapter.LoopRecord)adapter.getItem(1);
            item.setAddress("uploading FW ACTIVE");
            runOnUiThread(this::refreshListOnUploadState);

            // Only the two upload types send data; any other uploadType writes nothing.
            switch (uploadType){
                case UPLOAD_MEDALLION_FIRMWARE_FILE:
                    connection.write(DeviceMessage.buildMedallionFirmwareUpload(null, firmware));
                break;
                case UPLOAD_TAG_FIRMWARE_FILE:
                    connection.write(DeviceMessage.buildTagFirmwareUpload(null, firmware));
                break;
            }
        }
    }

    private void onUploadProgress(DeviceMessage s) {
        // Values outside 0..100 are not stored, but the list is still refreshed.
        int percent = TagCodec.parsePercent(s.getPayload().second);
        if(percent >= 0 && percent <=100 ) {
            ResultAdapter.LoopRecord item = (ResultAdapter.LoopRecord)adapter.getItem(1);
            item.setPercent(percent);
        }

        runOnUiThread(this::refreshListAfterProgress);
    }

    private void onUploadError(Throwable s) {
        Logger4.error(TAG, "Receive error communicate", s);
        // Clears subscriptions and closes the transfer first so the next iteration starts without
        // the failed one.
        subscriptions.clear();
        closeConnection();
        onLoopResult(new RuntimeException("File transfer error", s));
    }

    private void onUploadComplete() {
        subscriptions.clear();
        // The transfer is closed here while the field keeps its reference until closeConnection
        // runs.
        connection.close();
        onLoopResult(null);
    }

    /**
     * Runs after the 3-minute delay: starts vibrating, opens a command socket, asks for the
     * firmware version on ACTIVE, and on completion moves on to the upload; an error closes the
     * socket and ends the iteration.
     */
    private void requestFirmwareVersion(){
        ResultAdapter.LoopRecord item = (ResultAdapter.LoopRecord)adapter.getItem(1);
        item.setAddress("Getting FW Ver");
        runOnUiThread(this::refreshListBeforeVersion);
        //vibrate start
        postVibration(true);

        try {
            BluetoothCommandSocket connection = connector.createSocket(deviceKey);
            subscriptions.add(connection.observeState().subscribe(state -> { onVersionConnectionState(connection, state); }));
            subscriptions.add(connection.receive(30_000).subscribe(message -> { onFirmwareVersionRead(connection, message); }, s -> { connection.close(); onVersionError(s); }, () -> { onVersionComplete(connection); }));
        } catch (BluetoothNotSupportException e) {
            Toaster.showMessageText("cannot open connection", Toast.LENGTH_LONG);
            finish();
        }
    }

    private void onVersionComplete(BluetoothCommandSocket connection) {
        subscriptions.clear();
        connection.close();
        // The upload starts only after the version socket finishes, so the two connections do not
        // overlap.
        startFirmwareActivation();
    }

    private void onVersionError(Throwable s) {
        Logger4.error(TAG, "Receive error communicate", s);
        onLoopResult(new RuntimeException("GET FW ver error", s));
    }

    private void onFirmwareVersionRead(BluetoothCommandSocket socket, BluetoothMessage message){
        // Payload bytes are decoded with the platform default charset and trimmed.
        String version = new String(message.getPayload()).trim();
        ResultAdapter.LoopRecord item = (ResultAdapter.LoopRecord)adapter.getItem(1);
        item.setVersion(version);

        // This read happens after the previous iteration's upload, so it is that row's target
        // version; a change, e.g. "1.2" to "1.3", counts as a successful update in mismatchCount,
        // while "NONE" on either side means unknown and is not counted.
        if(adapter.getCount() > 2){
            // set result
            ResultAdapter.LoopRecord itemPrev = (ResultAdapter.LoopRecord)adapter.getItem(2);
            itemPrev.setTargetVersion(version);
            if(!"NONE".equals(itemPrev.getVersion()) && !"NONE".equals(itemPrev.getTargetVersion())){
                if(!itemPrev.getVersion().equals(itemPrev.getTargetVersion())) {
                    mismatchCount++;
                }
            }
        }

        // The socket is closed once the version is read; the next step runs from the completion
        // handler.
        socket.close();

        runOnUiThread(this::refreshListAfterVersion);
    }

    private void onVersionConnectionState(BluetoothCommandSocket socket, ConnectionState state) {
        if (state == ConnectionState.ACTIVE) {
            // Reaching ACTIVE stops the vibration loop started in requestFirmwareVersion.
            postVibration(false);

            if(!socket.isConnected()){
                return;
            }
            socket.write(new BluetoothMessage(BluetoothMessage.WriteCommandType.READ_DEVICE_FW_REV));
        }
    }

    private void onListenError(CompositeDisposable subscriptions, Throwable result) {
        Logger4.error(TAG, "Receive error from socket", result);
        // The parameter shadows the field, so only this iteration's advertisement subscriptions
        // are cleared.
        subscriptions.clear();
        onLoopResult(new RuntimeException("Listen advertise ERROR", result));
    }

    private void onAdvertiseResult(MedallionClient client, CompositeDisposable subscriptions, Throwable result, AdvertisementMessage message) throws BluetoothInvalidDataException {
        // Advertisements from other devices are ignored and listening continues.
        if(message.getTag().getDeviceId().equals(deviceKey.getDeviceId())){
            // Only TAG_SHOT advertisements carry the battery level read here.
            if (message.getType() == AdvertisementMessage.MessageType.TAG_SHOT) {
                ShotMessage parser = new ShotMessage(message);
                batteryLevel = parser.getBatteryLevel();
             }

            // Stopping the client and its subscriptions ends listening for this iteration before
            // the delayed version read is scheduled.
            client.close();
            subscriptions.clear();
            //vibrate
            postVibration(false);

            scheduleNextLoop(result == null);
        }
    }

    /**
     * Any client state change restarts the vibration loop.
     */
    private void onConnectionStarted(ConnectionState state) {
        //vibrate
        postVibration(true);
    }

    //------------------------------------------------------------------------------------------------------------
    @SuppressLint("StaticFieldLeak")
    public static class FirmwareLoadTask extends BackgroundTask<Object, Void, byte[]> {

        public boolean firstFile;
        public final Uri fileUri;
        public Context context;
        /**
         * A weak reference so the task does not keep a closed activity alive; context holds the
         * application context for reading the file.
         */
        public final WeakReference<DemoLoopFWTagUpdateActivity> activityRef;

        public FirmwareLoadTask(DemoLoopFWTagUpdateActivity activity, Uri uri, boolean firstFile) {
            super(DemoLoopFWTagUpdateActivity.getTag());
            this.activityRef = new WeakReference<>(activity);
            this.fileUri = uri;
            this.context = activity.getApplicationContext();
            this.firstFile = firstFile;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            DemoLoopFWTagUpdateActivity activity = activityRef.get();

            if(activity != null){
                activity.showMessage("Validating file");
            }
        }

        @Override
        public byte[] doInBackground(Object[] objects) {
            // Reads the stream byte by byte into memory; any failure is logged and null is
            // returned, which onFileLoaded reports as an invalid file.
            byte[] out = null;
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                try (InputStream is = context.getContentResolver().openInputStream(fileUri)) {

                int a;
                while ((a = is.read()) != -1) {
                    buffer.write(a);
                }
                out = buffer.toByteArray();
                }
            } catch (Exception ex) {
                Logger4.error(DemoLoopFWTagUpdateActivity.getTag(), "cannot parse firmware file", ex);
            }
            return out;
        }

        @Override
        public void onPostExecute(byte[] result) {
            onFileLoaded(result);
        }

        /**
         * Stores the bytes in the slot fixed at construction; after the first file it opens the
         * picker for the second, and after the second it opens the device picker.
         */
        public void onFileLoaded(byte[] result) {
            DemoLoopFWTagUpdateActivity activity = activityRef.get();
            if(activity == null){
                return;
            }

            activity.dismissDialog();
            // Null means the read failed, and length 0 means an empty file; both leave both slots
            // unchanged.
            if(result == null || result.length == 0){
                Toaster.showMessageText("invalid file ", Toast.LENGTH_SHORT);
                return;
            }

            if(firstFile){
                activity.firstFirmware = result;
            }else{
                activity.secondFirmware = result;
            }

            // The provider builds the text lazily from the slot just filled.
            Toaster.showMessageProvider(() -> { return buildPreparedMessage(activity); }, Toast.LENGTH_SHORT);

            if(firstFile){
                launchFilePicker(activity);
            }else{
                Intent intent;
                // Tag uploads use the tag advertise picker with select_on_click; any other upload
                // type uses the medallion picker.
                if(getUploadType(activity) != DeviceMessage.MessageType.UPLOAD_TAG_FIRMWARE_FILE){
                    intent = new Intent(activity, DemoBTMedallionAdvertiseActivity.class);
                }else{
                    intent = new Intent(activity, DemoBTTagAdvertiseActivity.class);
                    intent.putExtra("select_on_click", true);
                }
                activity.startActivityForResult(intent, REQUEST_PICK_DEVICE);
            }
        }

        private CharSequence buildPreparedMessage(DemoLoopFWTagUpdateActivity activity) {
            // For example "FIRST file prepared size = 204800" for a 204,800-byte first image.
            String sb = (firstFile ? "FIRST" : "SECOND") + " file prepared size = " + (firstFile ? activity.firstFirmware : activity.secondFirmware).length;

            return sb;
        }
    }

    /**
     * Pattern {0, 300, 300} means no delay, 300 ms on and 300 ms off, with -1 meaning no repeat;
     * the 600 ms post then reapplies the current vibrating value, so the buzz repeats until
     * postVibration(false) is called.
     */
    private void applyVibration(boolean value){
        vibrating = value;
        if(value && vibrator != null){
            vibrator.cancel();
            vibrator.vibrate(new long[]{ 0, 300, 300 }, -1);
            handler.postDelayed(this::restoreVibration, 600);
        }
    }

    private void restoreVibration(){
        postVibration(vibrating);
    }

    /**
     * Safe to call from any thread, because the change is posted to the UI thread.
     */
    public final void postVibration(boolean value){
        runOnUiThread(()->{ applyVibration(value); });
    }

    /**
     * These static accessors expose the activity's counters to ResultAdapter and FirmwareLoadTask.
     */
    public static int getBatteryLevel(DemoLoopFWTagUpdateActivity activity) {
        return activity.batteryLevel;
    }

    public static long getMinDuration(DemoLoopFWTagUpdateActivity activity) {
        return activity.minDuration;
    }

    public static DeviceMessage.MessageType getUploadType(DemoLoopFWTagUpdateActivity activity) {
        return activity.uploadType;
    }

    public static int getAttemptCount(DemoLoopFWTagUpdateActivity activity) {
        return activity.attemptCount;
    }

    public static long getTotalDuration(DemoLoopFWTagUpdateActivity activity) {
        return activity.totalDuration;
    }

    public static long getLastTime(DemoLoopFWTagUpdateActivity activity) {
        return activity.lastTime;
    }

    public static int getSuccessCount(DemoLoopFWTagUpdateActivity activity) {
        return activity.successCount;
    }

    public static int getMismatchCount(DemoLoopFWTagUpdateActivity activity) {
        return activity.mismatchCount;
    }

    public static long getMaxDuration(DemoLoopFWTagUpdateActivity activity) {
        return activity.maxDuration;
    }

    public static void launchFilePicker(DemoLoopFWTagUpdateActivity activity) {
        activity.pickFirmwareFile();
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Each refresh method is run through runOnUiThread so the list is redrawn on the UI thread
     * after rows change.
     */
    private void refreshListAfterPrepare() {
        adapter.notifyDataSetChanged();
    }

    private void refreshListAfterUpload() {
        adapter.notifyDataSetChanged();
    }

    private void refreshListOnUploadState() {
        adapter.notifyDataSetChanged();
    }

    private void refreshListAfterProgress() {
        adapter.notifyDataSetChanged();
    }

    private void refreshListAfterDelay() {
        adapter.notifyDataSetChanged();
    }

    private void refreshListBeforeVersion() {
        adapter.notifyDataSetChanged();
    }

    private void refreshListAfterVersion() {
        adapter.notifyDataSetChanged();
    }

    private void refreshListAfterResult() {
        adapter.notifyDataSetChanged();
    }
    //------------------------------------------------------------------------------------------------------------

    public static class ResultAdapter extends ArrayAdapter {

        /**
         * Caches the three text views of an inflated row so recycled rows skip findViewById.
         */
        public static class ViewHolder {
            public TextView nameView;
            public TextView addressView;
            public TextView dataView;
        }

        public final DemoLoopFWTagUpdateActivity activity;

        public ResultAdapter(DemoLoopFWTagUpdateActivity activity) {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(activity, 0);
            this.activity = activity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            DemoLoopFWTagUpdateActivity.ResultAdapter.ViewHolder holder;
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.listitem_scanresult, parent, false);
                holder = new  DemoLoopFWTagUpdateActivity.ResultAdapter.ViewHolder();
                view.setTag(holder);
                holder.nameView = view.findViewById(R.id.device_name);
                holder.addressView = view.findViewById(R.id.device_address);
                holder.dataView = view.findViewById(R.id.data);
            } else {
                view = convertView;
                holder = (DemoLoopFWTagUpdateActivity.ResultAdapter.ViewHolder) view.getTag();
            }

            final LoopRecord result = (LoopRecord)getItem(position);

            // Row 0 shows totals; every other row shows one iteration.
            if(position == 0){
                // The kickoff counts as an attempt and a success, so both rates divide by
                // attemptCount - 1; e.g. attemptCount 5 and successCount 3 give 3/4 = 0.750, and
                // with fewer than 2 attempts the rate is 0.
                double successRate = DemoLoopFWTagUpdateActivity.getAttemptCount(activity) < 2 ? 0 : ( ((double)DemoLoopFWTagUpdateActivity.getSuccessCount(activity))/(DemoLoopFWTagUpdateActivity.getAttemptCount(activity) - 1));
                if(Double.isNaN(successRate) || successRate > Double.MAX_VALUE / 2){
                    successRate  = 0;
                }

                double updateRate = DemoLoopFWTagUpdateActivity.getAttemptCount(activity) < 2 ? 0 : ( ((double)DemoLoopFWTagUpdateActivity.getMismatchCount(activity))/(DemoLoopFWTagUpdateActivity.getAttemptCount(activity) - 1));
                if(Double.isNaN(updateRate) || updateRate > Double.MAX_VALUE / 2){
                    updateRate  = 0;
                }

                // totalDuration sums only successful uploads but is divided by all attempts after
                // the kickoff; e.g. 360,000 ms over 4 gives 90,000, shown as 90 seconds.
                long averageTime = DemoLoopFWTagUpdateActivity.getAttemptCount(activity) < 2 ? 0 : (DemoLoopFWTagUpdateActivity.getTotalDuration(activity)/(DemoLoopFWTagUpdateActivity.getAttemptCount(activity) - 1));
                if(Double.isNaN(averageTime) || averageTime > Double.MAX_VALUE / 2){
                    averageTime  = 0;
                }

                holder.nameView.setText("cnt = "+ DemoLoopFWTagUpdateActivity.getAttemptCount(activity) + "   Bat level = " + DemoLoopFWTagUpdateActivity.getBatteryLevel(activity) + "%" +
                    "\nsuccess Loop = " + DemoLoopFWTagUpdateActivity.getSuccessCount(activity) + "  rate = " +
                        BigDecimal.valueOf(successRate).setScale(3, RoundingMode.CEILING) +
                        "\nFW success updated = " + DemoLoopFWTagUpdateActivity.getMismatchCount(activity) + "  rate = " +
                        BigDecimal.valueOf(updateRate).setScale(3, RoundingMode.CEILING)
                );

                // Max (W) and min (B) are shown in whole seconds.
                holder.addressView.setText("average time = " + averageTime / 1000 +
                        "  W = " + DemoLoopFWTagUpdateActivity.getMaxDuration(activity) / 1000 +
                        "  B = " + DemoLoopFWTagUpdateActivity.getMinDuration(activity) / 1000);

                holder.dataView.setText("last loop = " + new Date(DemoLoopFWTagUpdateActivity.getLastTime(activity)));
            }else {
                // Shown as version read before this iteration's upload, then version read after
                // it.
                String currentVersion = result.getVersion() + "/" + result.getTargetVersion();

                // Only finished rows (position above 1) are marked in the error color when the
                // version did not change or is still unknown.
                if(position > 1 && (result.getVersion().equals(result.getTargetVersion()) || currentVersion.contains("NONE"))) {
                    currentVersion = new ClubNameFormatter(getContext(), currentVersion).setColor(R.color.remy_error_color).bold().build().toString();
                }

                holder.nameView.setText(new ClubNameFormatter(getContext(), "iter = " + result.getIteration() + " ver = " + currentVersion + "    " + result.getPercent() + "%").buildSpanned());
                holder.addressView.setText(new ClubNameFormatter(activity, result.getAddress()).buildSpanned());
                // endTime stays 0 until onLoopResult closes the row, so 0 means the iteration is
                // still running.
                holder.dataView.setText("Start = " + new Date(result.getStartTime()) + "\n End = " +
                        (result.getEndTime() == 0 ? "In progress" : new Date(result.getEndTime())));
            }

            return view;
        }

        /**
         * One iteration's row; both versions read "NONE" until set, and address holds the status
         * text shown in the second line.
         */
        public static class LoopRecord{

            public int iteration = 0;
            public int percent = 0;
            public String version = "NONE";
            public String targetVersion = "NONE";
            public String address;
            public long startTime;
            public long endTime;

            public String getVersion() {
                return version;
            }

            public long getEndTime() {
                return endTime;
            }

            public int getIteration() {
                return iteration;
            }

            public String getTargetVersion() {
                return targetVersion;
            }

            public int getPercent() {
                return percent;
            }

            public long getStartTime() {
                return startTime;
            }

            public String getAddress() {
                return address;
            }

            public void setVersion(String version) {
                this.version = version;
            }

            public void setEndTime(long endTime) {
                this.endTime = endTime;
            }

            public void setIteration(int iteration) {
                this.iteration = iteration;
            }

            public void setTargetVersion(String targetVersion) {
                this.targetVersion = targetVersion;
            }

            public void setPercent(int percent) {
                this.percent = percent;
            }

            public void setStartTime(long startTime) {
                this.startTime = startTime;
            }

            public void setAddress(String address) {
                this.address = address;
            }

        }
    }
}
