package unnamed;

/** Turns app messages into device events and back (MedallionCommandCodec, ServiceCommandCodec). */
public interface PacketCodec {

    Message2 encode(Message2 message);

    Message2 decode(Message2 message);
}
