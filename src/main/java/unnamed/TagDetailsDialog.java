package unnamed;

import android.bluetooth.BluetoothDevice;
import android.widget.Toast;

/** Shows what a tag announced (a developer tool): the tag's address and the details, as a message. */
public class TagDetailsDialog {

    private final BluetoothDevice device;
    private final String info;

    public TagDetailsDialog(BluetoothDevice device, String info) {
        this.device = device;
        this.info = info;
    }

    public void show() {
        Toaster.showMessageText((device == null ? "" : device.getAddress() + "\n") + info, Toast.LENGTH_LONG);
    }
}
