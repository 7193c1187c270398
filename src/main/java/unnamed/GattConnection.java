/*
 * Runs one Bluetooth LE GATT connection to one device as a small state machine (NOT_ACTIVE,
 * ACTIVATING, ACTIVE, with DEACTIVATING only emitted in passing), driven by updateState, which
 * posts every step to handleStep through ActionRepository.runDelayed instead of handling it
 * inline. connect() hands back a fresh emitter that later carries each completed read, write or
 * notification as a DeviceEvent, while observeStateChange() exposes a separate emitter of
 * ConnectionState values. Only one request is in flight at a time: currentMessage holds it until a
 * success callback clears it, and a failed operation refreshes the device cache and rediscovers
 * services, after which the same message is re-sent and counted as a retry. GATT callbacks copy
 * their data and post a handler, so the shared fields are touched from posted runnables.
 */
package unnamed;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;

import org.melriria.game.bluetooth.throwable.BluetoothRunTimeException;
import org.melriria.game.bluetooth.throwable.BtConnectionException;
import org.melriria.game.util.ThisCannotBeHappenException;

public class GattConnection implements BleConnection, GattConnector {

    /**
     * Application context rather than the caller's context; connectGatt is called with it when
     * START_CONNECT is handled.
     */
    public final Context          appContext;
    public final BluetoothAdapter adapter;
    public final BluetoothDevice    device;
    /**
     * Null until START_CONNECT is handled and again after closeInternal; most helpers check it
     * before use because a posted task can run after the connection is gone.
     */
    public       BluetoothGatt      gatt;
    /**
     * Emits ConnectionState values. closeInternal completes and nulls it, and handling
     * START_CONNECT creates a new one, so a subscription only spans one connection.
     */
    public       ClubLoadEmitter stateObserver;
    /**
     * Changed only inside handleStep; the callback handlers read it to drop events that arrive
     * when the connection is not in the expected state.
     */
    public       ConnectionState state                  = ConnectionState.NOT_ACTIVE;
    /**
     * Counts re-sends of the same currentMessage: reset to 0 for a new message, incremented when
     * that message object is sent again.
     */
    public       int             retryCounter           = 0;
    /**
     * Non-null means a connect timeout is armed. The posted runnable is not cancelled; reaching
     * ACTIVE or closing sets this to null, and onTimeout then does nothing.
     */
    public       Runnable        timeoutTask;
    /**
     * The hashCode suffix tells instances apart in the log when several connections are alive.
     */
    public final String          tag                    = AppUtils.getClassName(GattConnection.class)
                                                          + "[" + hashCode() + "]";
    public final int             startCode              = 1;
    public final int             connectedCode          = 2;
    public final int             acquireCode            = 3;
    public final int             disconnectedCode       = 4;
    /**
     * Result emitter of the current connect() call; while it is non-null a second connect is
     * rejected, and closeInternal completes and clears it.
     */
    public       ClubLoadEmitter observer;
    /**
     * The single request in flight. sendMessageInternal sets it, success handlers clear it, and
     * failure paths keep it so that service rediscovery can re-send it.
     */
    public       DeviceEvent     currentMessage;
    /**
     * Applied only once the connection is ACTIVE, one second after services are acquired (see
     * applyConnectionPriority).
     */
    public       int             connectionPriority     = BluetoothGatt.CONNECTION_PRIORITY_BALANCED;

    public GattConnection(final Context context, final BluetoothDevice device,
                          final int connectionPriority) {
        // Created up front so observeStateChange() can be subscribed to before connect() is
        // called.
        this.stateObserver = ClubLoadEmitter.create();
        this.appContext = context.getApplicationContext();
        this.device = device;
        this.connectionPriority = connectionPriority;

        // The adapter is only read in connectInternal, to refuse a connect while Bluetooth is
        // disabled.
        final BluetoothManager bluetoothManager = (BluetoothManager) this.appContext.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = bluetoothManager.getAdapter();

        Logger4.debug(this.tag, "Constructor()  device = " + this.device);
    }

    /**
     * Used when a second connect is rejected: the error goes to the emitter of the rejected call
     * and also to the emitter of the connect that is already running.
     */
    private void emitError(final ClubLoadEmitter observer, final Throwable error) {
        observer.onError(error);
        this.observer.onError(error);
    }

    /**
     * Guarded by timeoutTask so that a timeout that fires after ACTIVE has been reached, or after
     * the connection was closed, has no effect.
     */
    private void onTimeout() {
        if (this.timeoutTask != null) {
            this.updateState(ConnectStep.ERROR, new BluetoothRunTimeException("Connection timeout"));
        }
    }

    /**
     * Runs as a posted task, after connect() has already returned its Observable. stackTrace is
     * created in connect() and is attached as the cause, so errors point at the original caller.
     */
    private void connectInternal(final RuntimeException stackTrace, final ClubLoadEmitter observer,
                                 final long timeout) {
        if (this.observer != null) {
            final Throwable error = new RuntimeException("Cannot connect twice", stackTrace);
            ErrorHandler.getInstance()
                        .report(error);
            // The error is posted once more instead of being emitted inline; no state is changed,
            // so the running connection keeps its state and gatt.
            postDelayed(() -> emitError(observer, error), 1);
            return;
        }
        // No state change and no timeout are set up here, so a later connect can still proceed
        // once Bluetooth is on.
        if (!this.adapter.isEnabled()) {
            observer.onError(new RuntimeException("Bluetooth not enabled", stackTrace));
            return;
        }

        // Set before the START_CONNECT step is handled; it also serves as the marker that rejects
        // a further connect until closeInternal clears it.
        this.observer = observer;
        // A timeout of zero or less means no timeout is armed; the field is assigned inside the
        // call so onTimeout can see that it is still armed.
        if (timeout > 0) {
            this.postDelayed(this.timeoutTask = this::onTimeout, timeout);
        }
        // Handled later by handleStep, which moves NOT_ACTIVE to ACTIVATING and opens the GATT
        // connection.
        this.updateState(ConnectStep.START_CONNECT, null);
    }

    private void logResultSubscribe(final Disposable disp) {
        if (ActionRepository.isDebug()) {
            Logger4.debug(this.tag, "connect():resultPublisher.doOnSubscribe() disp = " + disp + this.describe());
        }
    }

    private void logResultDispose() {
        if (ActionRepository.isDebug()) {
            Logger4.debug(this.tag, "connect():resultPublisher.doOnDispose() " + this.describe());
        }
    }

    private void logStateDispose() {
        if (ActionRepository.isDebug()) {
            Logger4.debug(this.tag, "observeStateChange():statePublisher.doOnDispose() ");
        }
    }

    private void logStateSubscribe(final Disposable disp) {
        if (ActionRepository.isDebug()) {
            Logger4.debug(this.tag, "observeStateChange():statePublisher.doOnSubscribe() disp = " + disp);
        }
    }

    /**
     * In debug builds every message is logged. Otherwise READ and WRITE are never logged, and a
     * NOTIFY is logged only when it is outgoing (not from a callback) and its characteristic, slot
     * 2 of the UUID array, is neither medallion RX nor TX. Any other AccessMode throws, so a new
     * mode needs a case here. The array must have at least three entries for NOTIFY.
     */
    public final boolean isLoggable(final DeviceEvent message, final AccessMode type,
                                    final boolean isFromCallback) {
        if (ActionRepository.isDebug()) {
            return true;
        }

        switch (type) {
            case NOTIFY:
                final String characteristic = message.getUuids()[2];
                // notifications of the medallion RX/TX characteristics and callback notifications are not logged
                boolean result = !isFromCallback
                                 && !GattUuid.MEDALLION_RX_CHARACTERISTIC.rawUUID.equals(characteristic)
                                 && !GattUuid.MEDALLION_TX_CHARACTERISTIC.rawUUID.equals(characteristic);
                return result;
            case READ:
            case WRITE:
                return false;
            default:
                throw new ThisCannotBeHappenException(new IllegalArgumentException("unknown log type, type is " + type));
        }
    }

    private void sendMessageInternal(final DeviceEvent message) {
        // UUID array layout used throughout: slot 0 is the AccessMode id, 1 the service, 2 the
        // characteristic, and an optional slot 3 the descriptor.
        final AccessMode type = AccessMode.fromId(message.getUuids()[0]);
        if (this.isLoggable(message, type, false)) {
            Logger4.debug(this.tag, ":sendMessage()" + this.describe() + " message = " + message.toString());
        }

        // Without an open GATT the message is dropped with a warning; currentMessage and the retry
        // counter are left untouched.
        if (this.gatt == null) {
            Logger4.warnTrace(this.tag, ":sendMessage() Device not connected ", this.createDebugTrace());
            return;
        }
        // Only one request may be in flight. The same object passing through again is a retry and
        // is allowed; a different one makes a posted task throw, so the failure surfaces on the
        // posting thread rather than in the caller.
        if (this.currentMessage != null && message != this.currentMessage) {
            final BluetoothRunTimeException error = new BluetoothRunTimeException("Cannot send another message while current message in progress.");
            this.postDelayed(() -> {
                throw error;
            }, 1);
            return;
        }

        // Example: the first send sets the counter to 0; each re-send after a failed operation and
        // rediscovery adds one, so the fourth re-send reaches 4 and hits the limit below.
        if (this.currentMessage == null) {
            this.retryCounter = 0;
        } else {
            this.retryCounter++;
        }

        // currentMessage is non-null here, because the counter only grows above 0 while a message
        // is in flight. A secure message is answered with an empty-data copy sent to the observer
        // and the slot is freed; a non-secure one fails the whole connection.
        if (this.retryCounter >= 4) {
            if (this.currentMessage.isSecure()) {
                final DeviceEvent currentMessage =
                                                 new DeviceEvent(this.currentMessage.getDevice(), this.currentMessage.getUuids(), new byte[0],
                                                                 this.currentMessage.isSecure());
                this.currentMessage = null;
                this.postDelayed(() -> retryMessage(currentMessage), 1);
            } else {
                this.updateState(ConnectStep.ERROR, new BluetoothRunTimeException("Cannot send message, max retry count exceeded"));
            }
            return;
        }

        // Recorded before the lookups so that every failure path below still knows which message
        // to re-send or to answer.
        this.currentMessage = message;

        boolean error = false;
        // The service comes from slot 1; a missing service, characteristic or descriptor sets
        // error and skips the later lookups.
        final BluetoothGattService service = this.gatt.getService(GattUuid.fromRawUuid((message.getUuids()[1])).uuid);
        if (service == null) {
            error = true;
            Logger4.warn(this.tag, ":sendMessage() cannot get message service uuid = " + GattUuid.fromRawUuid(
                    message.getUuids()[1]).uuid + this.describe());
        }
        final BluetoothGattCharacteristic characteristic = error ? null : service.getCharacteristic(GattUuid.fromRawUuid(message.getUuids()[2]).uuid);
        if (!error && characteristic == null) {
            error = true;
            Logger4.warn(this.tag, ":sendMessage() cannot get message characteristic uuid = " + GattUuid.fromRawUuid(
                    message.getUuids()[2]).uuid + this.describe());
        }
        // The descriptor is looked up only when the array has exactly four entries; with three
        // entries it stays null and the characteristic is used.
        final BluetoothGattDescriptor descriptor =
                                                 error || message.getUuids().length != 4 ? null : (characteristic.getDescriptor(GattUuid.fromRawUuid(message.getUuids()[3]).uuid));
        if (!error && descriptor == null && message.getUuids().length == 4) {
            Logger4.warn(this.tag, ":sendMessage() cannot get message descriptor uuid = " + GattUuid.fromRawUuid(
                    message.getUuids()[3]).uuid + this.describe());
            error = true;
        }

        // On a lookup failure a secure message is answered with an empty-data copy and the slot is
        // freed; any other message moves the connection to ERROR, using the same text as the
        // retry-limit case.
        if (error) {
            if (this.currentMessage.isSecure()) {
                final DeviceEvent currentMessage =
                                                 new DeviceEvent(this.currentMessage.getDevice(), this.currentMessage.getUuids(), new byte[0],
                                                                 this.currentMessage.isSecure());
                this.currentMessage = null;
                this.postDelayed(() -> retryDescriptorMessage(currentMessage), 1);
            } else {
                this.updateState(ConnectStep.ERROR, new BluetoothRunTimeException("Cannot send message, max retry count exceeded"));
            }
            return;
        }

        // The message data goes on the descriptor when one was addressed, otherwise on the
        // characteristic; READ calls also set it before reading.
        if (descriptor != null) {
            descriptor.setValue(message.getData());
        } else {
            characteristic.setValue(message.getData());
        }

        boolean result = false;
        // Each GATT call only starts an operation. The outcome arrives in the matching callback,
        // which clears currentMessage on success; result here only says whether the operation
        // could be started.
        switch (type) {
            case READ:
                if (descriptor != null) {
                    if (!(result = this.gatt.readDescriptor(descriptor))) {
                        Logger4.error(this.tag, ":sendMessage() cannot do read Descriptor"
                                            + GattUuid.fromRawUuid(
                                                    message.getUuids()[3]).uuid + this.describe());
                    }
                    break;
                }

                if (!(result = this.gatt.readCharacteristic(characteristic))) {
                    Logger4.error(this.tag, ":sendMessage() cannot do read Characteristic "
                                        + GattUuid.fromRawUuid(message.getUuids()[2]).uuid + this.describe());
                }
                break;
            case WRITE:
                if (descriptor != null) {
                    if (!(result = this.gatt.writeDescriptor(descriptor))) {
                        Logger4.error(this.tag, ":sendMessage() cannot do write Descriptor"
                                            + GattUuid.fromRawUuid(
                                                    message.getUuids()[3]).uuid + this.describe());
                    }
                    break;
                }
                if (!(result = this.gatt.writeCharacteristic(characteristic))) {
                    Logger4.error(this.tag, ":sendMessage() cannot do write Characteristic"
                                        + GattUuid.fromRawUuid(
                                                message.getUuids()[2]).uuid + this.describe());
                }

                break;
            case NOTIFY:
                // NOTIFY needs the descriptor, because enabling works by setting the local flag
                // and then writing the descriptor.
                if (descriptor == null) {
                    this.updateState(ConnectStep.ERROR, new BluetoothRunTimeException("Cannot enable notifications without descriptor"));
                    return;
                }

                // The enable flag comes from the data just set on the descriptor: all-zero bytes
                // turn notifications off, and any non-zero byte turns them on.
                result = this.gatt.setCharacteristicNotification(characteristic, !ActionRepository.allBytesEqual(
                        descriptor.getValue(), (byte) 0));
                if (result) {
                    result = this.gatt.writeDescriptor(descriptor);
                    if (!result) {
                        Logger4.error(this.tag, ":sendMessage() cannot do write Descriptor for notification"
                                            + GattUuid.fromRawUuid(
                                                    message.getUuids()[3]).uuid + this.describe());
                    }
                } else {
                    Logger4.error(this.tag, ":sendMessage() cannot do setCharacteristicNotification"
                                        + "  Characteristic = "
                                        + GattUuid.fromRawUuid(
                                                message.getUuids()[2]).uuid + this.describe()
                                        + "  Descriptor = "
                                        + GattUuid.fromRawUuid(
                                                message.getUuids()[3]).uuid + this.describe()
                                        + "  with parameter = "
                                        + (!ActionRepository.allBytesEqual(descriptor.getValue(), (byte) 0))
                                        + this.describe());
                }
                break;
            default:
                break;
        }

        // currentMessage stays set, so after the cache refresh and rediscovery
        // handleServicesDiscovered re-sends it and the retry counter counts the attempt.
        if (!result) {
            Logger4.warn(this.tag, ":sendMessage() result is false, try to update service info");
            this.postDelayed(this::refreshServicesIfConnected, 0);
        }
    }

    /**
     * Skipped if the connection was closed before this posted task ran.
     */
    private void refreshServicesIfConnected() {
        if (this.gatt != null) {
            this.updateServiceInformation();
        }
    }

    /**
     * Hands the empty-data copy to the observer as if it were the reply. This is the only answer a
     * secure message gets after failing.
     */
    private void retryMessage(final DeviceEvent currentMessage) {
        this.observer.onNext(currentMessage);
    }

    private void retryDescriptorMessage(final DeviceEvent currentMessage) {
        this.observer.onNext(currentMessage);
    }

    @Override
    public BluetoothDevice getKey() {
        return this.device;
    }

    @Override
    public boolean isConnected() {
        // ACTIVATING counts as connected, so this is true from the start of a connect until
        // teardown, before services are known.
        return this.state == ConnectionState.ACTIVE || this.state == ConnectionState.ACTIVATING;
    }

    @Override
    public void sendMessage(final DeviceEvent message) {
        this.enqueueMessage(message);
    }

    /**
     * Every state change in this class funnels through this helper, so handlers run as posted
     * tasks instead of inside the caller or the Bluetooth callback.
     */
    public void postDelayed(final Runnable runnable, final long interval) {
        ActionRepository.runDelayed(runnable, interval);
    }

    public void enqueueMessage(final DeviceEvent message) {
        // The one-millisecond delay is also what runs re-sends queued by handleServicesDiscovered.
        this.postDelayed(() -> sendMessageInternal(message), 1);
    }

    private void discoverServicesNow() {
        if (this.gatt != null) {
            this.gatt.discoverServices();
        }
    }

    /**
     * Refreshes the cache, then starts discovery 40 ms later as a separate task. The resulting
     * onServicesDiscovered in ACTIVE state re-sends the pending message.
     */
    private void refreshAndDiscover() {
        if (this.gatt == null) {
            return;
        }
        ActionRepository.refreshDeviceCache(this.gatt);
        this.postDelayed(this::discoverServicesNow, 40);
    }

    /**
     * currMessage prints whether the slot is empty: true means no request is in flight.
     */
    public final String describe() {
        return "   state = " + this.state.name() + "  device = " + this.device + "  currMessage = "
               + (this.currentMessage == null)
               + "  retryCounter = " + this.retryCounter;
    }

    /**
     * A fresh exception is used only for its stack trace in debug logs; outside debug this returns
     * null and the log gets no trace.
     */
    public final Throwable createDebugTrace() {
        return ActionRepository.isDebug() ? new RuntimeException() : null;
    }

    /**
     * Slot 0 is left null and filled by the handler with the access mode. The value is read here,
     * inside the callback, so the posted handler sees the bytes as they were when the callback
     * fired.
     */
    public final QueuedRequest characteristicMessage(final BluetoothGattCharacteristic characteristic) {
        return new QueuedRequest(new String[] { null, GattUuid.fromUuid(characteristic.getService().getUuid()).rawUUID, GattUuid.fromUuid(
                characteristic.getUuid()).rawUUID }, characteristic.getValue());
    }

    /**
     * Same as characteristicMessage but with four slots, the descriptor UUID going into slot 3 as
     * sendMessageInternal expects.
     */
    public final QueuedRequest descriptorMessage(final BluetoothGattDescriptor characteristic) {
        return new QueuedRequest(new String[] { null, GattUuid.fromUuid(characteristic.getCharacteristic()
                                                                                   .getService()
                                                                                   .getUuid()).rawUUID, GattUuid.fromUuid(characteristic.getCharacteristic()
                                                                                                                                    .getUuid()).rawUUID, GattUuid.fromUuid(
                characteristic.getUuid()).rawUUID }, characteristic.getValue());
    }

    /**
     * Runs one second after services are acquired. State was set to ACTIVE without an emission, so
     * this onNext is the first time subscribers see ACTIVE; if the gatt is already gone, ACTIVE is
     * never emitted.
     */
    private void applyConnectionPriority() {
        if (this.gatt != null) {
            this.gatt.requestConnectionPriority(this.connectionPriority);
            this.stateObserver.onNext(this.state);
        }
    }

    /**
     * Always throws. Since it is reached from handleStep inside a posted task, the exception
     * surfaces on the posting thread and the state stays as it was.
     */
    public final void reportUnexpectedState(final ConnectStep step, final ConnectionState state) {
        throw new BluetoothRunTimeException("Unexpected behaviour: receive " + step.name()
                                            + " command, while state = " + state.name());
    }

    public final BluetoothGattCallback createGattCallback() {
        // A new callback object is made for each connectGatt call. Each override captures its data
        // and posts a handler; the handlers check state first and drop late events.
        return new BluetoothGattCallback() {

            @Override
            public void onCharacteristicChanged(final BluetoothGatt gatt,
                                                final BluetoothGattCharacteristic characteristic) {
                final QueuedRequest queued = characteristicMessage(characteristic);
                postDelayed(() -> handleChanged(queued), 0);
            }

            // Notifications are forwarded only while ACTIVE. They do not touch currentMessage, so
            // they can arrive while another request is in flight.
            private void handleChanged(final QueuedRequest queued) {
                if (state != ConnectionState.ACTIVE) {
                    Logger4.warn(tag, "onCharacteristicChanged() socket in not active state "
                                   + describe());
                    return;
                }
                ((String[]) queued.first)[0] = AccessMode.NOTIFY.id;
                final DeviceEvent message = new DeviceEvent(device, (String[]) queued.first, (byte[]) queued.second);
                if (isLoggable(message, AccessMode.NOTIFY, true)) {
                    Logger4.debug(tag, ":onCharacteristicChanged() " + describe() + " message = "
                                   + message.toString());
                }
                observer.onNext(message);
            }

            @Override
            public void onCharacteristicRead(final BluetoothGatt gatt,
                                             final BluetoothGattCharacteristic characteristic,
                                             final int status) {
                final QueuedRequest queued = characteristicMessage(characteristic);
                postDelayed(() -> handleRead(status, characteristic, queued), 0);
            }

            // On failure currentMessage stays set and services are reloaded, which leads to a
            // re-send. On success slot 0 is taken from currentMessage, which is non-null because a
            // read was started for it, and the slot is freed before the reply is emitted.
            private void handleRead(final int status,
                                    final BluetoothGattCharacteristic characteristic,
                                    final QueuedRequest queued) {
                if (state != ConnectionState.ACTIVE) {
                    Logger4.warn(tag, "onCharacteristicRead() socket in not active state "
                                   + describe());
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    Logger4.warn(tag, "onCharacteristicRead() fail , retry. \n status = "
                                   + status
                                   + " characteristic = " + characteristic.getUuid()
                                   + describe());
                    postDelayed(this::retryRead, 0);
                    return;
                }
                ((String[]) queued.first)[0] = currentMessage.getUuids()[0];
                final DeviceEvent message = new DeviceEvent(device, (String[]) queued.first, (byte[]) queued.second);
                if (isLoggable(message, AccessMode.READ, true)) {
                    Logger4.debug(tag, ":onCharacteristicRead() " + describe() + " message = "
                                   + message.toString());
                }
                currentMessage = null;
                observer.onNext(message);
            }

            @Override
            public void onCharacteristicWrite(final BluetoothGatt gatt,
                                              final BluetoothGattCharacteristic characteristic,
                                              final int status) {
                final QueuedRequest queued = characteristicMessage(characteristic);
                postDelayed(() -> handleWrite(status, characteristic, queued), 0);
            }

            // Same flow as handleRead: a failed status triggers a reload and re-send of the
            // pending message, a success frees the slot and emits the echoed value with the
            // pending message's access mode.
            private void handleWrite(final int status,
                                     final BluetoothGattCharacteristic characteristic,
                                     final QueuedRequest queued) {
                if (state != ConnectionState.ACTIVE) {
                    Logger4.warn(tag,
                              "onCharacteristicWrite() socket in not active state "
                              + describe());
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    Logger4.warn(tag, "onCharacteristicWrite() fail , retry. \nstatus = "
                                   + status
                                   + "  characteristic = "
                                   + characteristic.getUuid()
                                   + describe());
                    postDelayed(this::retryWrite, 0);
                    return;
                }
                ((String[]) queued.first)[0] = currentMessage.getUuids()[0];
                final DeviceEvent message = new DeviceEvent(device, (String[]) queued.first, (byte[]) queued.second);
                if (isLoggable(message, AccessMode.WRITE, true)) {
                    Logger4.debug(tag, ":onCharacteristicWrite()  " + describe() + " message = "
                                   + message.toString());
                }
                currentMessage = null;
                observer.onNext(message);
            }

            @Override
            public void onConnectionStateChange(final BluetoothGatt gatt, final int status,
                                                final int newState) {
                Logger4.debug(tag, ":onConnectionStateChange()  status = " + status
                               + "  newState = " + newState + describe());

                postDelayed(() -> handleConnectionState(status, gatt, newState), 0);
            }

            // Only ACTIVATING or ACTIVE accept the change. A non-zero status is an error; a zero
            // status maps to CONNECTED for STATE_CONNECTED and to DISCONNECTED for any other new
            // state.
            private void handleConnectionState(final int status, final BluetoothGatt gatt,
                                               final int newState) {
                if ((state != ConnectionState.ACTIVATING) && (state != ConnectionState.ACTIVE)) {
                    Logger4.warn(tag, "onConnectionStateChange() socket in not active state "
                                   + describe());
                    return;
                }
                if (status != 0) {
                    // For this one status code the device cache is also refreshed before the
                    // connection is failed.
                    if (status == 133) {
                        ActionRepository.refreshDeviceCache(gatt);
                    }
                    updateState(ConnectStep.ERROR, new BtConnectionException("Connection error status = " + status
                                                                             + "  state = " + state));
                } else {
                    updateState((newState == BluetoothProfile.STATE_CONNECTED) ? ConnectStep.CONNECTED
                                                                               : ConnectStep.DISCONNECTED, null);
                }
            }

            @Override
            public void onDescriptorRead(final BluetoothGatt gatt,
                                         final BluetoothGattDescriptor descriptor,
                                         final int status) {
                final QueuedRequest queued = descriptorMessage(descriptor);
                postDelayed(() -> handleDescriptorRead(status, descriptor, queued), 0);
            }

            // Failure keeps the pending message for a re-send after the reload. The access mode
            // used for logging comes from slot 0, copied from the pending message, so the rules in
            // isLoggable follow the request's own mode.
            private void handleDescriptorRead(final int status,
                                              final BluetoothGattDescriptor descriptor,
                                              final QueuedRequest queued) {
                if (state != ConnectionState.ACTIVE) {
                    Logger4.warn(tag, "onDescriptorRead() socket in not active state "
                                   + describe());
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    Logger4.warn(tag, "onDescriptorRead() fail , retry. \nstatus = "
                                   + status
                                   + "  characteristic = "
                                   + descriptor.getCharacteristic().getUuid()
                                   + "  descriptor = "
                                   + descriptor.getUuid()
                                   + describe());
                    postDelayed(this::retryDescriptorRead, 0);
                    return;
                }
                ((String[]) queued.first)[0] = currentMessage.getUuids()[0];
                final DeviceEvent message = new DeviceEvent(device, (String[]) queued.first, (byte[]) queued.second);
                if (isLoggable(message, AccessMode.fromId(((String[]) queued.first)[0]),
                               true)) {
                    Logger4.debug(tag, ":onDescriptorRead() " + describe() + " message = "
                                   + message.toString());
                }
                currentMessage = null;
                observer.onNext(message);
            }

            @Override
            public void onDescriptorWrite(final BluetoothGatt gatt,
                                          final BluetoothGattDescriptor descriptor,
                                          final int status) {
                final QueuedRequest queued = descriptorMessage(descriptor);
                postDelayed(() -> handleDescriptorWrite(status, descriptor, queued), 0);
            }

            // Also completes NOTIFY requests, since enabling notifications ends with a descriptor
            // write; the emitted event then carries the NOTIFY mode from currentMessage.
            private void handleDescriptorWrite(final int status,
                                               final BluetoothGattDescriptor descriptor,
                                               final QueuedRequest queued) {
                if (state != ConnectionState.ACTIVE) {
                    Logger4.warn(tag, "onDescriptorWrite() socket in not active state "
                                   + describe());
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    Logger4.warn(tag, "onDescriptorWrite() fail , retry. \nstatus = "
                                   + status
                                   + "  characteristic = "
                                   + descriptor.getCharacteristic().getUuid()
                                   + "  descriptor = "
                                   + descriptor.getUuid()
                                   + describe());
                    postDelayed(this::retryDescriptorWrite, 0);
                    return;
                }
                ((String[]) queued.first)[0] = currentMessage.getUuids()[0];
                final DeviceEvent message = new DeviceEvent(device, (String[]) queued.first, (byte[]) queued.second);
                if (isLoggable(message, AccessMode.fromId(((String[]) queued.first)[0]),
                               true)) {
                    Logger4.debug(tag, ":onDescriptorWrite()  " + describe() + " message = "
                                   + message.toString());
                }
                currentMessage = null;
                observer.onNext(message);
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt gatt, final int newStatus) {
                Logger4.debug(tag, ":onServicesDiscovered()  newStatus = " + newStatus
                               + describe());
                postDelayed(() -> handleServicesDiscovered(newStatus), 0);
            }

            // In ACTIVE, discovery was started by a reload after a failure, so the pending message
            // is re-sent. In ACTIVATING it completes the connect; any other state ignores it.
            private void handleServicesDiscovered(final int newStatus) {
                if (state == ConnectionState.ACTIVE) {
                    if (currentMessage != null) {
                        enqueueMessage(currentMessage);
                    }
                    return;
                }

                if (state != ConnectionState.ACTIVATING) {
                    return;
                }

                // A status of 0 is success and moves the connection to ACTIVE; anything else fails
                // the connect.
                if (newStatus != 0) {
                    updateState(ConnectStep.ERROR, new BtConnectionException("Acquire services fail, status = "
                                                                             + newStatus));
                } else {
                    updateState(ConnectStep.ACQUIRE_SERVICES, null);
                }
            }

            // The four retry helpers are identical: each one refers to the outer gatt field and
            // reloads services, and the reload re-sends the pending message.
            private void retryRead() {
                if (gatt != null) {
                    updateServiceInformation(); //try to reload information
                }
            }

            private void retryWrite() {
                if (gatt != null) {
                    updateServiceInformation();
                }
            }

            private void retryDescriptorRead() {
                if (gatt != null) {
                    updateServiceInformation(); //try to reload information
                }
            }

            private void retryDescriptorWrite() {
                if (gatt != null) {
                    updateServiceInformation(); //try to reload information
                }
            }
        };
    }

    /**
     * Logged as a warning because it is only reached after a failed or rejected GATT operation.
     */
    public final void updateServiceInformation() {
        Logger4.warn(this.tag, "updateServiceInformation(): " + this.describe());
        this.postDelayed(this::refreshAndDiscover, 0);
    }

    /**
     * Inputs to handleStep. DISCONNECTED and ERROR tear down from any active state; the others
     * advance the connect sequence.
     */
    public enum ConnectStep {
        START_CONNECT, CONNECTED, ACQUIRE_SERVICES, DISCONNECTED, ERROR
    }

    /**
     * The step is never handled inline, even when called from handleStep itself or from a callback
     * handler; the error, when non-null, is reported to the connect emitter.
     */
    public final void updateState(final ConnectStep step, final Throwable error) {
        Logger4.debugTrace(this.tag, "updateState()  step = " + step + this.describe() + " error = ",
                  error);

        this.postDelayed(() -> this.handleStep(step, error), 0);
    }

    @Override
    public Observable observeStateChange() {
        return this.stateObserver.doOnSubscribe(disposable -> this.logStateSubscribe((Disposable) disposable))
                                 .doOnDispose(this::logStateDispose);
    }

    @Override
    public Observable connect(final long timeoutMs) {
        Logger4.debugTrace(this.tag, ":connect() " + this.describe() + "  timeout = " + timeoutMs,
                  this.createDebugTrace());

        final RuntimeException stackTrace = new RuntimeException("stacktrace");
        final ClubLoadEmitter observer = ClubLoadEmitter.create();

        this.postDelayed(() -> connectInternal(stackTrace, observer, timeoutMs), 0);

        return observer.doOnSubscribe(disp -> {
            this.logResultSubscribe((Disposable) disp);
        })
                       .doOnDispose(this::logResultDispose);
    }

    @Override
    public void forceClose() {
        Logger4.debug(this.tag, "forceClose()" + this.describe() + "  gatt = " + this.gatt);
        if (this.gatt == null) {
            return;
        }
        ActionRepository.refreshDeviceCache(this.gatt);
        this.updateState(ConnectStep.ERROR, new RuntimeException("Calls force closing"));
    }

    /**
     * Unlike forceClose, this tears down with no error, so the connect emitter completes instead
     * of failing.
     */
    @Override public void close() {
        if (this.state == ConnectionState.NOT_ACTIVE) {
            Logger4.debugTrace(this.tag, "close() socket not active " + this.describe(),
                      new RuntimeException("Close trace"));
            return;
        }

        Logger4.debug(this.tag, "close()" + this.describe());

        this.updateState(ConnectStep.DISCONNECTED, null);
    }

    /**
     * Called after the state is already NOT_ACTIVE. Clearing observer is what allows the next
     * connect(); exceptions from gatt.close() are swallowed so the fields are still reset.
     */
    public final void closeInternal() {
        Logger4.debug(this.tag, "closeInternal()" + this.describe());
        this.timeoutTask = null;
        if (this.stateObserver != null) {
            this.stateObserver.onComplete();
            this.stateObserver = null;
        }

        if (this.observer != null) {
            this.observer.onComplete();
            this.observer = null;
        }

        if (this.gatt != null) {
            try {
                this.gatt.close();
            } catch (final Exception e) {}
            this.gatt = null;
        }
    }

    /**
     * The error is delivered only if the emitter has not already completed or failed and has at
     * least one subscriber; otherwise it is only logged. Errors RxJava cannot deliver are caught
     * and logged.
     */
    public final void reportError(final ClubLoadEmitter observer, final Throwable error) {
        try {
            if (observer != null) {
                Logger4.errorTrace(this.tag, "handleError()     !observer.hasComplete() ="
                                    + !observer.hasComplete()
                                    + "   !observer.hasThrowable() =" + !observer.hasThrowable()
                                    + "   observer.hasObservers() ="
                                    + observer.hasObservers() + "   isConnect() ="
                                    + this.isConnected() + this.describe(), error);
            }

            if ((observer != null) && !observer.hasComplete() && !observer.hasThrowable()
                && observer.hasObservers()) {
                observer.onError(error);
            }
        } catch (final OnErrorNotImplementedException | UndeliverableException ex) {
            Logger4.errorTrace(this.tag, "Error not handled", ex);
        }
    }

    /**
     * DISCONNECTED and ERROR are ignored when already NOT_ACTIVE, so repeated teardowns are
     * harmless; otherwise the error is reported before closeInternal completes the emitters, and
     * subscribers see DEACTIVATING then NOT_ACTIVE.
     */
    private void handleStep(final ConnectStep step, final Throwable error) {
        switch (step) {
            case DISCONNECTED:
            case ERROR:
                if (this.state == ConnectionState.NOT_ACTIVE) {
                    return;
                }

                this.state = ConnectionState.NOT_ACTIVE;
                if (error != null) {
                    if (this.observer != null) {
                        this.reportError(this.observer, error);
                    }
                }

                this.stateObserver.onNext(ConnectionState.DEACTIVATING);
                this.stateObserver.onNext(this.state);

                this.closeInternal();
                break;
            default:
                // Other steps walk the connect sequence: START_CONNECT opens the GATT, CONNECTED
                // starts discovery, ACQUIRE_SERVICES reaches ACTIVE. A step not valid for the
                // current state throws through reportUnexpectedState.
                switch (this.state) {
                    case NOT_ACTIVE:
                        if (step != ConnectStep.START_CONNECT) {
                            this.reportUnexpectedState(step, this.state);
                        }
                        this.state = ConnectionState.ACTIVATING;
                        // A previous teardown nulls the state emitter, so it is created again here
                        // for the new connection.
                        if (this.stateObserver == null) {
                            this.stateObserver = ClubLoadEmitter.create();
                        }
                        this.stateObserver.onNext(this.state);

                        // autoConnect is false, so this is a direct connection attempt; the
                        // callback object built here drives the remaining steps.
                        this.gatt = this.device.connectGatt(this.appContext, false, this.createGattCallback());
                        break;
                    case ACTIVATING:
                        if (step == ConnectStep.CONNECTED) {
                            this.gatt.discoverServices();
                            break;
                        }

                        if (step == ConnectStep.ACQUIRE_SERVICES) {
                            this.state = ConnectionState.ACTIVE;
                            this.timeoutTask = null;
                            // ACTIVE is set without an emission here; the timeout is disarmed, and
                            // applyConnectionPriority emits the state one second later.
                            ActionRepository.refreshDeviceCache(this.gatt);
                            this.postDelayed(this::applyConnectionPriority, 1000);
                            break;
                        }

                        this.reportUnexpectedState(step, this.state);
                        break;
                    case ACTIVE:
                        // Any non-teardown step while ACTIVE closes the connection without
                        // reporting an error; DEACTIVATING is only emitted in passing, never left
                        // as the stored state.
                        this.state = ConnectionState.DEACTIVATING;
                        this.stateObserver.onNext(this.state);
                        this.state = ConnectionState.NOT_ACTIVE;
                        this.stateObserver.onNext(this.state);

                        this.closeInternal();
                        break;
                    case DEACTIVATING:
                        this.reportUnexpectedState(step, this.state);
                        break;
                }
                break;
        }
    }

}
