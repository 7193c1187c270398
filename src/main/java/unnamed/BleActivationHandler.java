/*
 * Checks on construction that the device reports Bluetooth LE support, then guides the user
 * through granting Bluetooth permissions and turning Bluetooth on. The outcome is reported through
 * status and the abstract onStatusChanged callback. The host activity calls
 * requestPermissionsAndEnable and must forward its onRequestPermissionsResult and onActivityResult
 * calls here, because each step may end by opening a system dialog whose answer arrives only
 * through those callbacks. Permission requests use code 12 on Android 12 and later and 2333 before
 * that; the enable-Bluetooth request uses code 1.
 */
package unnamed;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import org.melriria.game.R;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;

/**
 * Use to make sure BLE are activated when using
 */
public abstract class BleActivationHandler {

    public final Activity activity;
    public final BluetoothController bluetoothHelper;
    public BleStatus status = BleStatus.IN_PROGRESS;

    /**
     * Shows a short toast before throwing, so a caller that catches BluetoothNotSupportException
     * need not tell the user again; no handler can be constructed on a device without the BLE
     * feature.
     */
    public BleActivationHandler(Activity activity, BluetoothController bluetoothHelper) throws BluetoothNotSupportException {
        this.activity = activity;
        this.bluetoothHelper = bluetoothHelper;
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toaster.showMessageText(activity.getString(R.string.message_ble_not_supported), Toast.LENGTH_SHORT);
            throw new BluetoothNotSupportException("Device not support BLE functionality");
        }
    }

    /**
     * Returns true only for request code 1, the enable-Bluetooth request, so the activity can tell
     * whether the result was handled here. RESULT_OK gives SUCCESS; any other result code, such as
     * the user declining, gives FAIL.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                updateStatus(BleStatus.SUCCESS);
            } else {
                updateStatus(BleStatus.FAIL);
            }
            return true;
        }

        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 12:
            case 2333:
                // A single denied permission fails the whole request and skips the enable step.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        updateStatus(BleStatus.FAIL);
                        return;
                    }
                }

                if (bluetoothHelper.isEnabled()) {
                    updateStatus(BleStatus.SUCCESS);
                } else {
                    Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    activity.startActivityForResult(enableBluetoothIntent, 1);
                }
                break;
        }
    }

    /**
     * Final, so the status field and the onStatusChanged callback always change together.
     */
    public final void updateStatus(BleStatus bleStatus) {
        status = bleStatus;
        onStatusChanged(bleStatus);
    }

    public void requestPermissionsAndEnable() {
        // Reset without calling onStatusChanged, so listeners hear only the final SUCCESS or FAIL.
        status = BleStatus.IN_PROGRESS;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Only BLUETOOTH_CONNECT is checked here, but BLUETOOTH_CONNECT and BLUETOOTH_SCAN are
            // requested together.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 12);
            } else {
                if (bluetoothHelper.isEnabled()) {
                    updateStatus(BleStatus.SUCCESS);
                } else {
                    Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    activity.startActivityForResult(enableBluetoothIntent, 1);
                }
            }
        } else {
            // If any one of the three older permissions is missing, all three are requested again.
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}, 2333);
            } else if (bluetoothHelper.isEnabled()) {
                updateStatus(BleStatus.SUCCESS);
            } else {
                Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBluetoothIntent, 1);
            }
        }
    }

    public BleStatus getStatus() {
        return status;
    }

    public abstract void onStatusChanged(BleStatus status);

    public void checkBluetoothEnabled() {
        if (!bluetoothHelper.isEnabled()) {
            bluetoothHelper.isEnabled();
        }
    }

    public enum BleStatus {
        IN_PROGRESS,
        SUCCESS,
        FAIL,;

        /**
         * Builds a new array on each call, in declaration order.
         */
        public static BleStatus[] allValues() {
            return new BleStatus[]{IN_PROGRESS, SUCCESS, FAIL};
        }
    }
}
