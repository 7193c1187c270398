/*
 * Declares a packet as a raw byte payload plus one type byte.
 */
package unnamed;

public interface DataPacket {
    byte[] getData();

    byte getType();
}
