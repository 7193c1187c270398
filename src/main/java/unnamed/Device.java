/*
 * Keeps a device's MAC address and can save it as JSON or look it up with the phone's Bluetooth
 * adapter. The JSON constructor and toJson use the same "MAC" key, so a saved device can be
 * rebuilt.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.json.JSONException;
import org.json.JSONObject;
import org.melriria.game.util.ThisCannotBeHappenException;

/** A stored Bluetooth device (a medallion or a tag), known by its MAC address and saved as JSON under "MAC". */
public abstract class Device {

    public final String mac;

    public Device(String mac) {
        this.mac = mac;
    }

    public Device(JSONObject json) {
        // A JSON object without "MAC" still yields a device, with a fixed address in place of a
        // real one.
        this.mac = json.optString("MAC", "00:00:00:00:00:00");
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("MAC", mac);
        } catch (JSONException e) {
            // put with a literal key and a string value is not expected to fail, so the checked
            // exception is rethrown wrapped.
            throw new ThisCannotBeHappenException(e);
        }
        return json;
    }

    public String getAddress() {
        return mac;
    }

    public BluetoothDevice getBluetoothDevice() {
        // Builds a BluetoothDevice for the address each call without contacting it;
        // getRemoteDevice throws IllegalArgumentException on a malformed address.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    public BluetoothDevice getDevice() {
        return getBluetoothDevice();
    }

    public BluetoothDevice getRemoteDevice() {
        return getBluetoothDevice();
    }

    public BluetoothDevice getSocketDevice() {
        return getBluetoothDevice();
    }
}
