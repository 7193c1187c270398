/*
 * Runs Bluetooth device discovery and publishes what it finds as a stream. connect3 checks that no
 * session is open and the adapter is enabled, optionally arms a timer that calls close, emits
 * ACTIVATING then ACTIVE on the shared state stream, and starts discovery with a broadcast
 * receiver registered. Each found device becomes a BluetoothScanResult on the per-session result
 * stream. When a discovery round finishes, the receiver unregisters itself and restarts discovery
 * while the session is still open. close cancels the timer, clears the session, cancels discovery
 * and completes the result stream, so a non-null resultSubject marks an open session.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Timer;
import java.util.TimerTask;

import org.melriria.game.bluetooth.throwable.BluetoothRunTimeException;

public class BluetoothDiscoverer implements BluetoothDiscovery
{

    /**
     * Includes the instance hash code so log lines from separate instances can be told apart.
     */
    public final String tag = AppUtils.getClassName(BluetoothDiscoverer.class) + "[" + this.hashCode() + "]";
    public final Context context;
    public final BluetoothAdapter bluetoothAdapter;
    public final ClubLoadEmitter stateSubject = ClubLoadEmitter.create();
    /**
     * Set by connect3 and cleared by close or by a failed start; being volatile, a close run on
     * the timer thread is seen by the receiver and by isConnecting.
     */
    public volatile ClubLoadEmitter resultSubject;
    /**
     * Created only when connect3 gets a positive timeout; close and a failed start cancel it and
     * set it to null.
     */
    public Timer timeoutTimer;

    public BluetoothDiscoverer(Context context)
    {
        // Keeps the application context, so the receiver registration and the stored reference are
        // not tied to the caller's component.
        this.context = context.getApplicationContext();
        bluetoothAdapter = ActionRepository.getAdapter((BluetoothManager)this.context.getSystemService(Context.BLUETOOTH_SERVICE));
        Logger4.log(tag, "Constructor()");
    }

    @Override
    public boolean isConnecting()
    {
        return resultSubject != null;
    }


    @Override
    public BluetoothDevice getKey()
    {
        return null;
    }

    @Override
    public void close()
    {
        // The exception is never thrown; in debug builds it only carries the caller's stack trace
        // into the log.
        RuntimeException ex = ActionRepository.isDebug() == true ? new RuntimeException() : null;
        Logger4.logWithTrace(tag, "close()", ex);

        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        // The session is cleared before discovery is cancelled, so the DISCOVERY_FINISHED
        // broadcast that follows unregisters the receiver without restarting discovery.
        ClubLoadEmitter subject = resultSubject;
        resultSubject = null;

        // If discovery is not running, the problem is only reported and the state stream gets no
        // DEACTIVATING or NOT_ACTIVE events.
        if (!bluetoothAdapter.isDiscovering())
        {
            ErrorHandler.getInstance().report(new RuntimeException("discovery not active"));
        }
        else
        {
            bluetoothAdapter.cancelDiscovery();

            stateSubject.emit(ConnectionState.DEACTIVATING);
            stateSubject.emit(ConnectionState.NOT_ACTIVE);
        }

        // Completing the captured subject ends the stream that connect3 returned to its
        // subscribers.
        if (subject != null)
        {
            subject.onComplete();
        }

    }

    @Override
    public Observable observeStateChange3()
    {
        // The state stream is shared by all sessions; the wrappers only log subscribe and dispose
        // in debug builds.
        return stateSubject
                .doOnSubscribe(disp -> {
                    if (ActionRepository.isDebug())
                    {
                        Logger4.log(tag, "observeStateChange():stateObserver.doOnSubscribe() disp = " + disp);
                    }
                })
                .doOnDispose(() -> {
                    if (ActionRepository.isDebug())
                    {
                        Logger4.log(tag, "observeStateChange():stateObserver.doOnDispose() ");
                    }
                });
    }

    @Override
    public Observable connect3(long timeout)
    {
        RuntimeException ex = ActionRepository.isDebug() == true ? new RuntimeException() : null;
        Logger4.logWithTrace(tag, "connect() timeout = " + timeout, ex);

        // Only one session at a time: calling connect3 again before close throws.
        if (resultSubject != null)
        {
            throw new BluetoothRunTimeException("discovery already in progress");
        }

        if (!bluetoothAdapter.isEnabled())
        {
            throw new RuntimeException("Bluetooth not enabled");
        }

        // A timeout of 0 or below means discovery runs until close is called; a timeout of 10000
        // closes the session after ten seconds, from the Timer's thread.
        if (timeout > 0L)
        {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    close();
                }
            }, timeout);
        }

        // The subject must exist before discovery starts, because the receiver drops found devices
        // while it is null.
        resultSubject = ClubLoadEmitter.create();

        stateSubject.emit(ConnectionState.ACTIVATING);
        stateSubject.emit(ConnectionState.ACTIVE);

        try
        {
            startDiscovery();
        }
        catch (RuntimeException e)
        {
            // Rolling back the timer and session lets a later connect3 go ahead instead of being
            // refused as already in progress.
            if (timeoutTimer != null)
            {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            resultSubject = null;
            throw e;
        }

        // Subscribers receive scan results on the Android main thread.
        return resultSubject
                .doOnSubscribe(disp -> {
                    if (ActionRepository.isDebug())
                    {
                        Logger4.log(tag, "connect():resultPublisher.doOnSubscribe() disp = " + disp);
                    }
                })
                .doOnDispose(() -> {
                    if (ActionRepository.isDebug())
                    {
                        Logger4.log(tag, "connect():resultPublisher.doOnDispose() ");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    public final void startDiscovery()
    {
        // Throws if the adapter is already discovering; otherwise it starts discovery and then
        // registers the receiver for found, started and finished broadcasts.
        if (bluetoothAdapter.isDiscovering())
        {
            throw new BluetoothRunTimeException("discovery already in progress");
        }

        bluetoothAdapter.startDiscovery();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);

        context.registerReceiver(discoveryReceiver, filter);
    }


    public final BroadcastReceiver discoveryReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equalsIgnoreCase(action))
            {
                // Found devices are dropped once close has cleared the session.
                ClubLoadEmitter subject = resultSubject;
                if (subject != null)
                {
                    // -255 is the fallback RSSI when the broadcast carries no EXTRA_RSSI value.
                    short rssi = -255;
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, rssi);

                    BluetoothScanResult result = new BluetoothScanResult(device, device.getAddress(), rssi);

                    subject.emit(result);
                }
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equalsIgnoreCase(action))
            {
                // This unregistration pairs with the registration in startDiscovery, which
                // registers again whenever discovery is restarted.
                context.unregisterReceiver(discoveryReceiver);

                // keep discovering until the result stream is closed
                if (resultSubject != null)
                {
                    startDiscovery();
                }
            }
        }
    };
}
