/*
 * Base activity for Bluetooth screens. In onCreate it gets a BluetoothController and a
 * BleActivationHandler, then asks for permissions and for Bluetooth to be turned on. Subclasses
 * get onBluetoothReady once the handler succeeds while the activity is started, and
 * onBluetoothStopped on onStop. START and STOP events go out on lifecycleSubject, which completes
 * at STOP and is replaced on the next onStart. At most one modal dialog is held in `dialog`;
 * showing a new one dismisses the old one, and onStart binds the held dialog to the fresh subject
 * and shows it again.
 */
package org.melriria.game.ui.demo;

import unnamed.AppUtils;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import org.melriria.game.R;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;
import org.melriria.game.ui.base.ListActivity;

import unnamed.BleActivationHandler;
import unnamed.BluetoothConnectorProvider;
import unnamed.BluetoothController;
import unnamed.ActivityState;
import unnamed.ClubLoadEmitter;
import unnamed.DialogHost;
import unnamed.Logger2;
import unnamed.Toaster;
import io.reactivex.Observable;

public abstract class BaseBtActivity extends ListActivity {

    public BluetoothController bluetoothProvider;
    public BleActivationHandler bluetoothAccess;

    /**
     * True from onStart until onStop. The handler callback reads it to decide whether to call
     * onBluetoothReady now or leave it to onStart.
     */
    public boolean resumed;

    public DialogHost dialog;

    /**
     * Emits ActivityState events to dialogs built by buildDialogForTask, which subscribe through
     * getLifecycleSubject.
     */
    public ClubLoadEmitter lifecycleSubject;

    public BaseBtActivity() {
        resumed = false;
        lifecycleSubject = ClubLoadEmitter.create();
    }

    /**
     * Static accessor so the anonymous BleActivationHandler in onCreate can read the flag of its
     * enclosing activity.
     */
    public static boolean isResumed(BaseBtActivity instance) {
        return instance.resumed;
    }

    public Observable getLifecycleSubject() {
        return lifecycleSubject;
    }

    public void attachDialogOnUiThread(final DialogHost instance) {
        runOnUiThread(() -> attachDialog(instance));
    }

    public void showMessage(String message) {
        showMessageForTask(message, null);
    }

    /**
     * The dependency goes to the dialog builder's withLifecycle. showMessage passes null.
     */
    public void showMessageForTask(final String message, Observable dependency) {
        runOnUiThread(() -> buildDialogForTask(dependency, message));
    }

    public void hideMessage() {
        dismissDialog();
    }

    public void dismissDialog() {
        AppUtils.dismissDialogInterface(dialog);
        // Clearing the field makes a later updateDialog in onStart do nothing.
        dialog = null;
    }

    private void buildDialogForTask(Observable dependency, String message) {
        // An activity that is already finishing gets no new dialog.
        if (isFinishing()) {
            return;
        }
        DialogHost newDialog = DialogHost.builder(this, getLifecycleSubject())
                           .withLifecycle(dependency)
                           .withTitle(message)
                           .cancelable(false)
                           .withButton(null, false)
                           .build();
        // This runs on the UI thread already, so runOnUiThread executes attachDialog at once
        // rather than queueing it.
        attachDialogOnUiThread(newDialog);
    }

    private void attachDialog(DialogHost instance) {
        // The previous dialog is dismissed first, so only one dialog is ever held and shown.
        dismissDialog();
        this.dialog = instance;
        if (dialog != null) {
            dialog.show();
        }
    }

    private void updateDialog() {
        if (dialog != null) {
            // onStop completes the old subject and onStart may replace it, so the kept dialog is
            // rebound to the current one before it is shown again.
            dialog.observeLifecycle(getLifecycleSubject());
            dialog.show();
        }
    }

    //region Activity LifeCycle
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Replaces the emitter made by the constructor if it is missing, disposed or already has
        // observers, so the created activity starts with an unobserved subject.
        if (lifecycleSubject == null || lifecycleSubject.isDisposed() || lifecycleSubject.hasObservers()) {
            lifecycleSubject = ClubLoadEmitter.create();
        }
        try {
            // Throws BluetoothNotSupportException on devices without Bluetooth support; the catch
            // below shows a toast and finishes.
            bluetoothProvider = BluetoothConnectorProvider.provide(getApplicationContext());
            bluetoothAccess = new BleActivationHandler(this, bluetoothProvider) {
                @Override
                public void onStatusChanged(BleStatus state) {
                    // FAIL closes the screen. Any other status calls onBluetoothReady only while
                    // started; if the activity is stopped, onStart checks for SUCCESS itself.
                    if (state == BleStatus.FAIL) {
                        Toaster.showMessageText("Cannot get access to BT functionality", Toast.LENGTH_SHORT);
                        finish();
                    } else if (isResumed(BaseBtActivity.this)) {
                        onBluetoothReady();
                    }
                }
            };
            // Results come back through onRequestPermissionsResult and onActivityResult, which
            // both forward them to this handler.
            bluetoothAccess.requestPermissionsAndEnable();
        } catch (BluetoothNotSupportException e) {
            Logger2.logException(getClass().getSimpleName(), "Cannot get BT functionality", e);
            Toaster.showMessageText(getString(R.string.message_ble_not_supported), Toast.LENGTH_SHORT);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        bluetoothAccess.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The handler returns true when the result was its own. Only results it did not consume
        // reach the superclass.
        if (!bluetoothAccess.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop completed the previous subject, so a restart needs a new one before START is
        // emitted on it.
        if (lifecycleSubject == null || lifecycleSubject.isDisposed() || lifecycleSubject.hasObservers()) {
            lifecycleSubject = ClubLoadEmitter.create();
        }
        dispatchLifecycle(ActivityState.START);
        resumed = true;
        // Covers the case where the handler reached SUCCESS while the activity was stopped, when
        // the callback skipped onBluetoothReady.
        if (bluetoothAccess.getStatus() == BleActivationHandler.BleStatus.SUCCESS) {
            onBluetoothReady();
        }
        runOnUiThread(this::updateDialog);
    }

    @Override
    public void onStop() {
        super.onStop();
        dispatchLifecycle(ActivityState.STOP);
        resumed = false;
        // Mirrors onStart: subclasses are told to stop only when Bluetooth access succeeded.
        if (bluetoothAccess.getStatus() == BleActivationHandler.BleStatus.SUCCESS) {
            onBluetoothStopped();
        }
    }

    /**
     * STOP is emitted and then the subject is completed, so observers see the event before
     * completion. Later emits need the replacement made in onStart.
     */
    public final void dispatchLifecycle(ActivityState event) {
        lifecycleSubject.emit(event);
        if (event == ActivityState.STOP) {
            lifecycleSubject.onComplete();
        }
    }
    //endregion

    public void releaseBluetooth() {
        // Subclasses call this before starting Bluetooth work; it delegates to the handler's
        // checkBluetoothEnabled.
        bluetoothAccess.checkBluetoothEnabled();
    }

    public abstract void onBluetoothReady();

    public abstract void onBluetoothStopped();

}
