package unnamed;

import android.bluetooth.BluetoothDevice;

/**
 * The last step after a medallion round's uploads: hands the medallion back to
 * MedallionConnectionKeeper under this class's connection (the one the round screen holds while
 * it syncs), kept for good or not as the options say, and ends.
 */
public class MedallionConnectAction extends TimedAction {

    static final long serialVersionUID = 100L;

    private final transient BluetoothDevice device;
    private final ConnectOptions options;

    public MedallionConnectAction(BluetoothDevice device, ConnectOptions options) {
        super(device.getAddress());
        this.device = device;
        this.options = options;
    }

    @Override
    public void execute2() {
        if (device != null) {
            MedallionConnectionKeeper.getInstance().connect(device, options.permanent, MedallionConnectAction.class);
        }
        proceedToNext(null);
    }
}
