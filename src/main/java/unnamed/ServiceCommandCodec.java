/*
 * Translates between BluetoothDataPacket messages and DeviceEvent UUID paths for a device with one
 * custom GATT service. Decoding takes the service from the event's first UUID and the
 * characteristic from its second, maps known pairs to a message type, and throws for any other
 * pair. Encoding asks serviceFor which service carries the message type, then builds a
 * service/characteristic/descriptor path with one byte taken from the low bit of the message's
 * first data byte. Medallion message types are accepted only when the custom service captured at
 * construction supports them.
 */
package unnamed;

import java.util.Arrays;

import org.melriria.game.bluetooth.throwable.BluetoothRunTimeException;

public class ServiceCommandCodec implements PacketCodec {
    /**
     * Logs, battery and GPS always map to fixed standard services. Medallion shot is allowed on
     * all three medallion services, while tag stats is allowed only on the pro and KZN services.
     * An unmatched case breaks out of the switch to the exception.
     */
    public final GattUuid serviceFor(BluetoothDataPacket.MessageType service) {
        switch (service) {
            case MEDALLION_SHOT:
                if (this.service == GattUuid.PRO_MEDALLION_SERVICE || this.service == GattUuid.LIVE2_MEDALLION_SERVICE
                        || this.service == GattUuid.KZN_MEDALLION_SERVICE) {
                    return this.service;
                }
                break;
            case MEDALLION_LOGS:
                return GattUuid.UART_SERVICE;
            case BATTERY_LEVEL:
                return GattUuid.BATTERY_SERVICE;
            case TAG_STATS:
                if (this.service == GattUuid.PRO_MEDALLION_SERVICE || this.service == GattUuid.KZN_MEDALLION_SERVICE) {
                    return this.service;
                }
                break;
            case GPS_LOCATION_AND_SPEED:
                return GattUuid.LOCATION_AND_NAVIGATION_SERVICE;
        }
        throw new RuntimeException("service not fit to command, service = " + this.service + "  command = " + service);
    }

    /**
     * This is the device's custom service, captured once. It is compared by identity with GattUuid
     * constants to decide which medallion types this codec handles.
     */
    public GattUuid service;

    public ServiceCommandCodec(DeviceWithCustomService deviceWithCustomService) {
        this.service = deviceWithCustomService.getCustomService();
    }

    public BluetoothDataPacket decodePacket(DeviceEvent deviceEvent) {
        // Index 0 of getUuids is read as the service and index 1 as the characteristic, so an
        // event with fewer than two entries fails with ArrayIndexOutOfBoundsException in every
        // branch below.
        GattUuid what = GattUuid.fromRawUuid(deviceEvent.getUuids()[0]);
        // The branches below test this resolved service rather than the raw one.
        GattUuid serviceResolved = ServiceResolver.resolveService(deviceEvent.getDevice(), what);

        if (serviceResolved == GattUuid.BATTERY_SERVICE) {
            GattUuid batteryCharacteristic = GattUuid.fromRawUuid(deviceEvent.getUuids()[1]);
            switch (batteryCharacteristic) {
                case BATTERY_LEVEL_CHARACTERISTIC:
                    return new BluetoothDataPacket(deviceEvent.getDevice(), BluetoothDataPacket.MessageType.BATTERY_LEVEL, deviceEvent.getData());
            }
        } else if (serviceResolved == GattUuid.LOCATION_AND_NAVIGATION_SERVICE) {
            GattUuid batteryCharacteristic = GattUuid.fromRawUuid(deviceEvent.getUuids()[1]);
            switch (batteryCharacteristic) {
                case LOCATION_AND_SPEED_CHARACTERISTIC:
                    return new BluetoothDataPacket(deviceEvent.getDevice(), BluetoothDataPacket.MessageType.GPS_LOCATION_AND_SPEED, deviceEvent.getData());
            }
        } else if (serviceResolved == GattUuid.UART_SERVICE) {
            GattUuid batteryCharacteristic = GattUuid.fromRawUuid(deviceEvent.getUuids()[1]);
            switch (batteryCharacteristic) {
                case UART_TX_CHARACTERISTIC:
                    return new BluetoothDataPacket(deviceEvent.getDevice(), BluetoothDataPacket.MessageType.MEDALLION_LOGS, deviceEvent.getData());
            }
        } else if (serviceResolved == GattUuid.PRO_MEDALLION_SERVICE && serviceResolved == this.service) {
            // The shot characteristic is tried first; a null result means another characteristic,
            // which is then checked for tag stats.
            BluetoothDataPacket packet = decodeMedallionShot(deviceEvent);
            if (packet != null) return packet;
            GattUuid charUuid = GattUuid.fromRawUuid(deviceEvent.getUuids()[1]);
            switch (charUuid) {
                case TAG_STATS_CHARACTERISTIC:
                    return new BluetoothDataPacket(deviceEvent.getDevice(), BluetoothDataPacket.MessageType.TAG_STATS, deviceEvent.getData());
            }
        } else if (serviceResolved == GattUuid.KZN_MEDALLION_SERVICE && serviceResolved == this.service) {
            BluetoothDataPacket packet = decodeMedallionShot(deviceEvent);
            if (packet != null) return packet;
            GattUuid charUuid = GattUuid.fromRawUuid(deviceEvent.getUuids()[1]);
            switch (charUuid) {
                case TAG_STATS_CHARACTERISTIC:
                    return new BluetoothDataPacket(deviceEvent.getDevice(), BluetoothDataPacket.MessageType.TAG_STATS, deviceEvent.getData());
            }
        } else if (serviceResolved == GattUuid.LIVE2_MEDALLION_SERVICE && serviceResolved == this.service) {
            BluetoothDataPacket packet = decodeMedallionShot(deviceEvent);
            if (packet != null) return packet;
        }
        // This is reached by any unmatched service, and by any matched service whose
        // characteristic switch found no case.
        throw new BluetoothRunTimeException("Not implemented what = " + Arrays.toString(deviceEvent.getUuids()));
    }

    /**
     * This returns null instead of throwing, so decodePacket can go on to test other
     * characteristics.
     */
    public final BluetoothDataPacket decodeMedallionShot(DeviceEvent deviceEvent) {
        GattUuid charUuid = GattUuid.fromRawUuid(deviceEvent.getUuids()[1]);
        switch (charUuid) {
            case MEDALLION_SHOT_CHARACTERISTIC:
                return new BluetoothDataPacket(deviceEvent.getDevice(), BluetoothDataPacket.MessageType.MEDALLION_SHOT, deviceEvent.getData());
        }
        return null;
    }

    /**
     * Every case targets the characteristic's configuration descriptor and leaves the device null.
     * The single byte is 1 when bit 0 of data[0] is set and 0 otherwise; for example, 0x03 gives
     * 0x01 and 0x02 gives 0x00. Any bytes after data[0] are ignored.
     */
    public DeviceEvent encodeCommand(BluetoothDataPacket message) {
        // This throws before any event is built when the device's service does not support the
        // message type.
        GattUuid service = serviceFor(message.getType());
        switch (message.getType()) {
            case BATTERY_LEVEL:
                return new DeviceEvent(null,
                        new String[]{service.rawUUID,
                                GattUuid.BATTERY_LEVEL_CHARACTERISTIC.rawUUID,
                                GattUuid.CHARACTERISTIC_CONFIGURATION_DESCRIPTOR.rawUUID},
                        new byte[]{(byte) ((message.getData()[0] & 0x1) == 1 ? 0x1 : 0x0)});
            case MEDALLION_SHOT:
                return new DeviceEvent(null,
                        new String[]{service.rawUUID,
                                GattUuid.MEDALLION_SHOT_CHARACTERISTIC.rawUUID,
                                GattUuid.CHARACTERISTIC_CONFIGURATION_DESCRIPTOR.rawUUID},
                        new byte[]{(byte) ((message.getData()[0] & 0x1) == 1 ? 0x1 : 0x0)});
            case MEDALLION_LOGS:
                return new DeviceEvent(null,
                        new String[]{service.rawUUID,
                                GattUuid.UART_TX_CHARACTERISTIC.rawUUID,
                                GattUuid.CHARACTERISTIC_CONFIGURATION_DESCRIPTOR.rawUUID},
                        new byte[]{(byte) ((message.getData()[0] & 0x1) == 1 ? 0x1 : 0x0)});
            case TAG_STATS:
                return new DeviceEvent(null,
                        new String[]{service.rawUUID,
                                GattUuid.TAG_STATS_CHARACTERISTIC.rawUUID,
                                GattUuid.CHARACTERISTIC_CONFIGURATION_DESCRIPTOR.rawUUID},
                        new byte[]{(byte) ((message.getData()[0] & 0x1) == 1 ? 0x1 : 0x0)});
            case GPS_LOCATION_AND_SPEED:
                return new DeviceEvent(null,
                        new String[]{service.rawUUID,
                                GattUuid.LOCATION_AND_SPEED_CHARACTERISTIC.rawUUID,
                                GattUuid.CHARACTERISTIC_CONFIGURATION_DESCRIPTOR.rawUUID},
                        new byte[]{(byte) ((message.getData()[0] & 0x1) == 1 ? 0x1 : 0x0)});
        }
        throw new BluetoothRunTimeException("Not implemented what = " + message.getType().name());
    }

    /**
     * The cast throws ClassCastException unless the message is a BluetoothDataPacket.
     */
    @Override
    public Message2 encode(Message2 message) {
        return encodeCommand((BluetoothDataPacket) message);
    }

    /**
     * The cast throws ClassCastException unless the message is a DeviceEvent.
     */
    @Override
    public Message2 decode(Message2 message) {
        return decodePacket((DeviceEvent) message);
    }
}
