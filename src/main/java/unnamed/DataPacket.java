package unnamed;

/**
 * A payload byte array paired with a single-byte type.
 */
public interface DataPacket extends Bindable {
    byte[] getData();

    byte getType();
}
