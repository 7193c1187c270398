package unnamed;

/**
 * Checks that the medallion answered the busy-status request since the last check.
 * If it answered, asks again and schedules the next check;
 * otherwise reconnects the preferred device and restarts discovery.
 */
public class ConnectionStatusChecker implements Runnable {
    private final MedallionConnectionKeeper owner;

    public ConnectionStatusChecker(MedallionConnectionKeeper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A cleared or replaced statusCheckTask makes this checker a no-op.
        if (owner.statusCheckTask != this) {
            return ;
        }
        Logger4.d(owner.logTag, "checkConnectionStatus() status = " + owner.busyStatusSeen);
        // If the medallion answered, the flag is reset, a new request is sent and the next check
        // is scheduled 30000 ms later. With no connected socket the chain ends.
        if (owner.busyStatusSeen) {
            owner.busyStatusSeen = false;
            if (owner.medallionSocket != null && owner.medallionSocket.isConnected()) {
                owner.medallionSocket.send(new BluetoothMessage(BluetoothMessage.WriteCommandType.READ_MEDALLION_REMY_BUSY_STATUS));
                owner.requestStatusCheck();
            }
        } else {
            // With no answer since the last check, the preferred device is reconnected and
            // discovery restarted; no further check is scheduled here.
            ActionRepository.connectDevice(owner.preferredConnection.device);
            ActionRepository.restartDiscovery();
        }
    }
}
