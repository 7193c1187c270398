/*
 * Runs a Bluetooth LE scan and publishes each result as an AdvertisementPacket on a result
 * publisher, while a separate state publisher reports ACTIVATING and ACTIVE on start and
 * DEACTIVATING and NOT_ACTIVE on stop. connect4 starts the scan and arms a Timer, either a
 * one-shot close after the timeout or a two-second poll that closes once the adapter is disabled.
 * A non-null scanCallback marks the scan as running. close, reached from callers, either timer or
 * a scan failure, stops the scan, completes the result stream and drops it, so the next connect4
 * creates a fresh one.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BleScanner implements BluetoothDiscovery<Void> {

    /**
     * The identity hash tells apart log lines from separate scanner instances.
     */
    public final String tag = AppUtils.getClassName(BleScanner.class) + "[" + this.hashCode() + "]";

    /**
     * Created lazily by connect4 and set to null by close; the scan callbacks check for null
     * before emitting, so results arriving after close are dropped.
     */
    public ClubLoadEmitter resultPublisher;
    public BluetoothLeScanner scanner;
    /**
     * Non-null exactly while a scan runs; isActive, close and connect4 all decide by it.
     */
    public ScanCallback scanCallback;

    public final BluetoothAdapter adapter;

    public Timer scanTimer;

    /**
     * Lives as long as the instance, so state observers stay subscribed across several scans.
     */
    public final ClubLoadEmitter statePublisher = ClubLoadEmitter.create();

    public BleScanner(Context context) {
        // Debug builds pass a fresh exception so the trace log records the caller's stack.
        if (ActionRepository.isDebugEnabled()) {
            Logger4.trace(tag, "Constructor()", new RuntimeException());
        } else {
            Logger4.trace(tag, "Constructor()", null);
        }

        final BluetoothManager manager =
                (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);

        this.adapter = manager.getAdapter();
    }

    @Override
    public synchronized void close() {
        if (ActionRepository.isDebugEnabled()) {
            Logger4.trace(tag, "close()", new RuntimeException());
        } else {
            Logger4.trace(tag, "close()", null);
        }

        if (scanCallback == null) {
            Logger4.warn(tag, "Try to close scanning when socket is not active ");
            return;
        }

        // Cancelling first stops the timeout or poll task from calling close again.
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        statePublisher.onNext(ConnectionState.DEACTIVATING);
        statePublisher.onNext(ConnectionState.NOT_ACTIVE);
        // Result subscribers see completion, not an error, on every kind of stop, including a scan
        // failure.
        resultPublisher.onComplete();
        resultPublisher = null;

        // stopScan is skipped once Bluetooth is off, which is the case when the poll task
        // triggered this close.
        if (adapter.isEnabled()) {
            scanner.stopScan(scanCallback);
        }
        scanCallback = null;
    }

    @Override
    public boolean isActive() {
        return scanCallback != null;
    }

    @Override
    public Observable observeStateChange4() {
        return statePublisher.doOnSubscribe(disposable -> {
            logStateSubscribe((Disposable) disposable);
        }).doOnDispose(()->{
            logStateDispose();
        });
    }

    @Override
    public Void getKey() {
        return null;
    }

    @Override
    public Observable connect4(final long timeout) {
        if (ActionRepository.isDebugEnabled()) {
            Logger4.trace(tag, "connect() timeout = " + timeout, new RuntimeException());
        } else {
            Logger4.trace(tag, "connect() timeout = " + timeout, null);
        }

        // An existing publisher is reused, so a call made while a scan runs leaves it in place.
        if (resultPublisher == null) resultPublisher = ClubLoadEmitter.create();

        final Throwable error;
        // A disabled adapter is reported ahead of an already running scan.
        if (!adapter.isEnabled()) {
            error = new RuntimeException(" Bluetooth is disabled");
        } else if (scanCallback != null) {
            error = new RuntimeException("advertise scanning already runs");
        } else {
            error = null;
        }

        if (error != null) {
            ErrorHandler.getInstance().report(error);
            // emit the error shortly after the publisher has been returned, on a publisher of its
            // own so that a running or later scan keeps its stream
            final ClubLoadEmitter errorPublisher = ClubLoadEmitter.create();
            ActionRepository.runDelayed(() -> errorPublisher.onError(error), 1);
            return errorPublisher;
        }

        try {
            // The callback is set before startScan so isActive holds as soon as results can
            // arrive; the catch block clears it if starting fails.
            scanCallback = new ScanResultCallback();
            scanner = adapter.getBluetoothLeScanner();
            // A null filter list means results from every advertising device are delivered.
            scanner.startScan(null, createScanSettings(), scanCallback);

            statePublisher.onNext(ConnectionState.ACTIVATING);
            statePublisher.onNext(ConnectionState.ACTIVE);

            // For example, timeout 10000 makes the timer call close ten seconds after the scan
            // starts.
            if (timeout > 0) {
                scanTimer =  new Timer();
                scanTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        close();
                    }
                }, timeout);
            } else {
                // without a timeout, poll the adapter and stop once Bluetooth is turned off
                scanTimer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        if (!adapter.isEnabled()) {
                            close();
                        }
                    }
                };
                // The first check runs 2000 ms after start and then every 2000 ms until close
                // cancels this timer.
                scanTimer.scheduleAtFixedRate(task, 2000,2000);
            }

            // The wrappers only add subscribe and dispose logging; the scan emits into the same
            // resultPublisher.
            return resultPublisher.doOnSubscribe (disposable -> {
                logResultSubscribe((Disposable) disposable);
            }).doOnDispose(()->{
                logResultDispose();
            });
        } catch (Exception e) {
            Logger4.error(tag, "Handled - connect:" + e, e);
            ErrorHandler.getInstance().report(e);
            // The failed attempt leaves the scanner inactive, and the next connect4 creates a new
            // publisher.
            scanCallback = null;
            // The caller gets the publisher that will carry the error, while the field is cleared.
            final ClubLoadEmitter failedPublisher = resultPublisher;
            resultPublisher = null;
            ActionRepository.runDelayed(() -> failedPublisher.onError(e), 1);
            return failedPublisher;
        }
    }

    public final ScanSettings createScanSettings() {
        final ScanSettings.Builder builder = new ScanSettings.Builder();

        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

        return builder.build();
    }

    private void logResultSubscribe(Disposable disposable) {
        if (ActionRepository.isDebugEnabled()) {
            Logger4.debug(tag, "connect():resultPublisher.doOnSubscribe() disp = " + disposable);
        }
    }

    private void logResultDispose() {
        if (ActionRepository.isDebugEnabled()) {
            Logger4.debug(tag, "connect():resultPublisher.doOnDispose() ");
        }
    }

    private void logStateSubscribe(Disposable disposable) {
        if (ActionRepository.isDebugEnabled()) {
            Logger4.debug(tag, "observeStateChange():statePublisher.doOnSubscribe() disp = " + disposable);
        }
    }

    private void logStateDispose() {
        if (ActionRepository.isDebugEnabled()) {
            Logger4.debug(tag, "observeStateChange():statePublisher.doOnDispose() ");
        }
    }

    /**
     * Turns each scan result into an AdvertisementPacket whose second argument tells whether the
     * advertisement data is complete; below Android O, where getDataStatus is absent, it is always
     * true.
     */
    public class ScanResultCallback extends ScanCallback {
        /**
         * Starts at zero, so the first result is always logged.
         */
        public long lastLogTime;

        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            // For example, after a log at 1000 ms a result at 5500 ms is not logged, and one at
            // 6001 ms is.
            long currentTime = System.currentTimeMillis();

            // log single results at most once every five seconds
            if (currentTime - lastLogTime > 5000) {
                lastLogTime = System.currentTimeMillis();
                if (ActionRepository.isDebugEnabled()) {
                    Logger4.debug(tag, "onScanResult() "
                            + "\n resultPublisher = " + resultPublisher
                            + "\n ScanResult = " + result.toString());
                    Logger4.debug("SCAN RESULT","device mac address:" +result.getDevice().getAddress() + " device name: " + result.getScanRecord().getDeviceName());
                }
            }

            super.onScanResult(callbackType, result);

            // Reading the field once means a close that clears it on another thread cannot cause a
            // null dereference between the check and onNext.
            final ClubLoadEmitter publisher = resultPublisher;
            if (publisher == null) return;

            publisher.onNext(new AdvertisementPacket(result.getDevice(),
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                            || result.getDataStatus() == ScanResult.DATA_COMPLETE, result.getScanRecord().getBytes()));
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            if (ActionRepository.isDebugEnabled()) {
                Logger4.debug(tag, "onBatchScanResults() "
                        + "\n resultPublisher = " + resultPublisher
                        + "\n ScanResults = " + Arrays.toString(results.toArray()));
            }

            super.onBatchScanResults(results);

            final ClubLoadEmitter publisher = resultPublisher;
            if (publisher == null) return;

            // Each result in a batch becomes its own packet, in list order.
            for (ScanResult result : results) {
                publisher.onNext(new AdvertisementPacket(result.getDevice(),
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                                || result.getDataStatus() == ScanResult.DATA_COMPLETE, result.getScanRecord().getBytes()));
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger4.debug(tag, "onScanFailed()  errorCode = " + errorCode);

            super.onScanFailed(errorCode);

            ErrorHandler.getInstance().report(new RuntimeException("onScanFailed() error code = " + errorCode));
            // Ends the scan as a normal stop: the state goes to NOT_ACTIVE and the result stream
            // completes after the error is reported.
            close();
        }
    }
}
