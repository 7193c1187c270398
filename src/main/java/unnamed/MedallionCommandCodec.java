/*
 * Translates between two message shapes for a Bluetooth LE device. One is BluetoothMessage, keyed
 * by a WriteCommandType. The other is DeviceEvent, whose uuid array holds an access mode id at
 * index 0, a service uuid at index 1 and a characteristic uuid at index 2. Encoding first picks
 * the GATT service for the command with resolveService, and then buildMessage adds the
 * characteristic and the payload. Decoding reads the three ids back, lets ServiceResolver settle
 * the service for the event's device, and maps each service, characteristic and access mode triple
 * to a command, with decodeCommonMedallion handling what the three medallion services share.
 */
package unnamed;

import static unnamed.BluetoothMessage.WriteCommandType.*;

import java.util.Arrays;

import org.melriria.game.bluetooth.throwable.BluetoothRunTimeException;

/**
 * Implements PacketCodec by casting in encode and decode and delegating to the static methods,
 * always passing the custom service captured in the constructor.
 */
public class MedallionCommandCodec implements PacketCodec {

    /**
     * Custom service of the device this codec was built for. It is passed as customService to
     * every static call, so medallion events from another service fail to decode and tag or
     * medallion commands it cannot carry fail to encode.
     */
    public final GattUuid service;

    /**
     * Reads the custom service once; the field is final, so the codec keeps whatever service the
     * device reported at construction.
     */
    public MedallionCommandCodec(DeviceWithCustomService deviceWithCustomService) {
        service = deviceWithCustomService.getCustomService();
    }

    /**
     * Maps a command to the GATT service it must be sent through. Standard reads go to fixed
     * services whatever customService is, chunk-size commands take customService unchecked, and
     * tag and medallion commands take it only if it is in their allowed set; otherwise control
     * reaches the RuntimeException at the end. Example: READ_DEVICE_BATTERY_LEVEL with any
     * customService yields BATTERY_SERVICE, while WRITE_TAG_PRO_CLUB_SUBTYPE with
     * PRO_MEDALLION_SERVICE throws.
     */
    public static GattUuid resolveService(BluetoothMessage.WriteCommandType command, GattUuid customService) {
        switch (command) {
            case WRITE_TAG_PRO_CLUB_SUBTYPE:
            case WRITE_TAG_PRO_CURRENT_TIME: {
                // Tag commands are accepted only on the two tag services; for any other service
                // the break leads to the throw below.
                if (customService == GattUuid.PRO_TAG_SERVICE
                        || customService == GattUuid.KZN_TAG_SERVICE) {
                    return customService;
                }
                break;
            }
            // Chunk-size commands return customService with no check, so they resolve for tag and
            // medallion services alike.
            case READ_MEDALLION_CHUNK_SIZE: {
                return customService;
            }
            case WRITE_MEDALLION_CHUNK_SIZE: {
                return customService;
            }
            case READ_DEVICE_BATTERY_LEVEL: {
                return GattUuid.BATTERY_SERVICE;
            }
            // Device information reads resolve to the standard Device Information Service for any
            // customService.
            case READ_DEVICE_MANUFACTURER:
            case READ_DEVICE_MN:
            case READ_DEVICE_SN:
            case READ_DEVICE_HW_REV:
            case READ_DEVICE_FW_REV:
            case READ_DEVICE_SW_REV: {
                return GattUuid.DEVICE_INFORMATION_SERVICE;
            }
            // The device name is read from the standard Generic Access service for any
            // customService.
            case READ_DEVICE_NAME: {
                return GattUuid.GENERIC_ACCESS_SERVICE;
            }
            case READ_MEDALLION_REMY_SHOT:
            case READ_MEDALLION_REMY_FAULT:
            case READ_MEDALLION_REMY_BUSY_STATUS:
            case WRITE_MEDALLION_REMY_SHOT_CONFIRMATION:
            case WRITE_MEDALLION_REMY_SHUTDOWN_AFTER_DISCONNECT:
            case WRITE_MEDALLION_REMY_FACTORY_RESET: {
                // There is no break after this if. A customService outside these three falls into
                // the next group, whose allowed set is smaller and so also fails, then into
                // default and the throw.
                if (customService == GattUuid.PRO_MEDALLION_SERVICE ||
                        customService == GattUuid.LIVE2_MEDALLION_SERVICE ||
                        customService == GattUuid.KZN_MEDALLION_SERVICE) {
                    return customService;
                }
            }
            case READ_MEDALLION_PRO_TAGS_STAT:
            case READ_MEDALLION_PRO_TAGS_FW_VERSION:
            case WRITE_MEDALLION_PRO_PAIR_TAG:
            case WRITE_MEDALLION_PRO_PAIRED_TAGS_CLEAR:
            case WRITE_MEDALLION_HAPTIC_FEEDBACK_ON:
            case WRITE_MEDALLION_HAPTIC_FEEDBACK_OFF: {
                // LIVE2_MEDALLION_SERVICE is not in this set, so pairing, paired-tag clearing, tag
                // stats, tag firmware and haptic commands throw for a LIVE2 service.
                if (customService == GattUuid.PRO_MEDALLION_SERVICE
                        || customService == GattUuid.KZN_MEDALLION_SERVICE) {
                    return customService;
                }
            }
            default:
                break;
        }
        // Reached for every rejected service and for any command type not listed in the switch.
        throw new RuntimeException("service not fit to command, service = " + customService + "  command = " + command);
    }

    /**
     * Decodes an incoming device event against the custom service stored by the constructor.
     */
    public BluetoothMessage decodeMessage(DeviceEvent message) {
        return decodeWithService(message, service);
    }

    /**
     * Encodes an outgoing command against the custom service stored by the constructor.
     */
    public DeviceEvent encodeCommand(BluetoothMessage message) {
        return buildMessage(message, service);
    }

    /**
     * The event's uuids array needs at least three entries: index 0 is read as an AccessMode id, 1
     * as the service and 2 as the characteristic, the same layout that buildMessage writes.
     * Standard and tag services are matched on the resolved service alone, while the three
     * medallion services must also equal customService. An unmatched service, characteristic or
     * access mode ends in the BluetoothRunTimeException at the bottom.
     */
    public static BluetoothMessage decodeWithService(DeviceEvent message, GattUuid customService) {
        // Only the raw service id is converted here. The device-specific resolution below may
        // replace it, and every later branch tests the resolved value.
        GattUuid serviceByMessage = GattUuid.fromRawUuid(message.getUuids()[1]);
        Logger4.log(MedallionCommandCodec.class.getName(), " SERVICE BY MESSAGE = " + serviceByMessage);

        //разрешаем сервис
        GattUuid service = ServiceResolver.resolve(message.getDevice(), serviceByMessage);
        Logger4.log(MedallionCommandCodec.class.getName(), " SERVICE AFTER TREATMENT = " + service);

        // Each branch switches on the characteristic and then on the access mode. A mismatch
        // leaves that branch and goes straight to the final throw, because the branches are an
        // if/else chain.
        if (service == GattUuid.GENERIC_ACCESS_SERVICE) {
            // In this service only DEVICE_NAME_CHARACTERISTIC read with READ decodes.
            switch (GattUuid.fromRawUuid(message.getUuids()[2])) {
                case DEVICE_NAME_CHARACTERISTIC: {
                    final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                    switch (accessMode) {
                        case READ:
                            return new BluetoothMessage(message.getDevice(), READ_DEVICE_NAME, message.getData());
                    }
                }
            }
        } else if (service == GattUuid.BATTERY_SERVICE) {
            // In this service only BATTERY_LEVEL_CHARACTERISTIC read with READ decodes.
            switch (GattUuid.fromRawUuid(message.getUuids()[2])) {
                case BATTERY_LEVEL_CHARACTERISTIC: {
                    final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                    switch (accessMode) {
                        case READ:
                            return new BluetoothMessage(message.getDevice(), READ_DEVICE_BATTERY_LEVEL, message.getData());
                    }
                }
            }

        } else if (service == GattUuid.DEVICE_INFORMATION_SERVICE) {
            // Six characteristics of this service each decode to one READ_DEVICE_* command, and
            // only under the READ mode.
            switch (GattUuid.fromRawUuid(message.getUuids()[2])) {
                case DEV_INFO_MANUFACTURER_NAME_CHARACTERISTIC: {
                    final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                    switch (accessMode) {
                        case READ:
                            return new BluetoothMessage(message.getDevice(), READ_DEVICE_MANUFACTURER, message.getData());
                    }
                    // The break keeps a non-READ event from falling into the next characteristic's
                    // case, where it would be tested again and could decode under the wrong
                    // command.
                    break;
                }
                case DEV_INFO_MODEL_NUM_CHARACTERISTIC: {
                    final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                    switch (accessMode) {
                        case READ:
                            return new BluetoothMessage(message.getDevice(), BluetoothMessage.WriteCommandType.READ_DEVICE_MN, message.getData());
                    }
                    break;
                }
                case DEV_INFO_SERIAL_NUM_CHARACTERISTIC: {
                    final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                    switch (accessMode) {
                        case READ:
                            return new BluetoothMessage(message.getDevice(), BluetoothMessage.WriteCommandType.READ_DEVICE_SN, message.getData());
                    }
                    break;
                }
                case DEV_INFO_HW_REV_CHARACTERISTIC: {
                    final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                    switch (accessMode) {
                        case READ:
                            return new BluetoothMessage(message.getDevice(), BluetoothMessage.WriteCommandType.READ_DEVICE_HW_REV, message.getData());
                    }
                    break;
                }
                case DEV_INFO_FW_REV_CHARACTERISTIC: {
                    final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                    switch (accessMode) {
                        case READ:
                            return new BluetoothMessage(message.getDevice(), BluetoothMessage.WriteCommandType.READ_DEVICE_FW_REV, message.getData());
                    }
                    break;
                }
                case DEV_INFO_SW_REV_CHARACTERISTIC: {
                    final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                    switch (accessMode) {
                        case READ:
                            return new BluetoothMessage(message.getDevice(), BluetoothMessage.WriteCommandType.READ_DEVICE_SW_REV, message.getData());
                    }
                }
            }

        } else if (service == GattUuid.PRO_TAG_SERVICE) {
            // A tag service accepts WRITE on the club subtype and current time characteristics,
            // and both READ and WRITE on the chunk-size characteristic.
            switch (GattUuid.fromRawUuid(message.getUuids()[2])) {
                case TAG_CLUB_SUBTYPE: {
                    final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                    switch (accessMode) {
                        case WRITE:
                            return new BluetoothMessage(message.getDevice(), WRITE_TAG_PRO_CLUB_SUBTYPE, message.getData());
                    }
                    break;
                }
                case TAG_WRITE_CURRENT_TIME: {
                    final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                    switch (accessMode) {
                        case WRITE:
                            return new BluetoothMessage(message.getDevice(), WRITE_TAG_PRO_CURRENT_TIME, message.getData());
                    }
                    break;
                }
                // Last case, so it needs no break; any other mode leaves the switch and reaches
                // the throw.
                case MEDALLION_FT_CHUNK_SIZE_CHARACTERISTIC: {
                    final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                    switch (accessMode) {
                        case READ:
                            return new BluetoothMessage(message.getDevice(), READ_MEDALLION_CHUNK_SIZE, message.getData());
                        case WRITE:
                            return new BluetoothMessage(message.getDevice(), WRITE_MEDALLION_CHUNK_SIZE, message.getData());
                    }
                }

            }

        } else if (service == GattUuid.PRO_MEDALLION_SERVICE && service == customService) {

            // The characteristics shared by all three medallion services are tried first. A null
            // result means none matched, and the variant-specific characteristics below are
            // checked next.
            BluetoothMessage messageReturn = decodeCommonMedallion(message);
            if (messageReturn != null) {
                return messageReturn;
            }

            switch (GattUuid.fromRawUuid(message.getUuids()[2])) {

                case MEDALLION_SHOT_CHARACTERISTIC: {
                    final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                    switch (accessMode) {
                        case READ:
                            return new BluetoothMessage(message.getDevice(), READ_MEDALLION_REMY_SHOT, message.getData());
                    }
                    break;
                }
                // Pairing decodes only as a write, the mode buildMessage uses to send it.
                case MEDALLION_PAIR_TAG_CHARACTERISTIC: {
                    final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                    switch (accessMode) {
                        case WRITE:
                            return new BluetoothMessage(message.getDevice(), WRITE_MEDALLION_PRO_PAIR_TAG, message.getData());
                    }
                    break;
                }
                case TAG_STATS_CHARACTERISTIC: {
                    final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                    switch (accessMode) {
                        case READ:
                            return new BluetoothMessage(message.getDevice(), READ_MEDALLION_PRO_TAGS_STAT, message.getData());
                    }
                    break;
                }
                case TAG_FW_VERSION_CHARACTERISTIC: {
                    final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                    switch (accessMode) {
                        case READ:
                            return new BluetoothMessage(message.getDevice(), READ_MEDALLION_PRO_TAGS_FW_VERSION, message.getData());
                    }
                }

            }


        } else if (service == GattUuid.LIVE2_MEDALLION_SERVICE && service == customService) {
            BluetoothMessage messageReturn = decodeCommonMedallion(message);
            if (messageReturn != null) {
                return messageReturn;
            }

            // Beyond the common set, LIVE2 decodes only the shot characteristic. This matches
            // resolveService, which rejects pairing and tag stats commands for LIVE2.
            switch (GattUuid.fromRawUuid(message.getUuids()[2])) {

                case MEDALLION_SHOT_CHARACTERISTIC: {
                    final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                    switch (accessMode) {
                        case READ:
                            return new BluetoothMessage(message.getDevice(), READ_MEDALLION_REMY_SHOT, message.getData());
                    }
                }
            }


        } else if (service == GattUuid.KZN_MEDALLION_SERVICE && service == customService) {
            BluetoothMessage messageReturn = decodeCommonMedallion(message);
            if (messageReturn != null) {
                return messageReturn;
            }

            // KZN medallion decodes the same characteristics and modes as PRO medallion.
            switch (GattUuid.fromRawUuid(message.getUuids()[2])) {

                case MEDALLION_SHOT_CHARACTERISTIC: {
                    final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                    switch (accessMode) {
                        case READ:
                            return new BluetoothMessage(message.getDevice(), READ_MEDALLION_REMY_SHOT, message.getData());
                    }
                    break;
                }
                case MEDALLION_PAIR_TAG_CHARACTERISTIC: {
                    final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                    switch (accessMode) {
                        case WRITE:
                            return new BluetoothMessage(message.getDevice(), WRITE_MEDALLION_PRO_PAIR_TAG, message.getData());
                    }
                    break;
                }
                case TAG_STATS_CHARACTERISTIC: {
                    final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                    switch (accessMode) {
                        case READ:
                            return new BluetoothMessage(message.getDevice(), READ_MEDALLION_PRO_TAGS_STAT, message.getData());
                    }
                    break;
                }
                case TAG_FW_VERSION_CHARACTERISTIC: {
                    final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                    switch (accessMode) {
                        case READ:
                            return new BluetoothMessage(message.getDevice(), READ_MEDALLION_PRO_TAGS_FW_VERSION, message.getData());
                    }
                }

            }

        } else if (service == GattUuid.KZN_TAG_SERVICE) {

            // Same table as PRO_TAG_SERVICE, so the two tag services decode identically.
            switch (GattUuid.fromRawUuid(message.getUuids()[2])) {
                case TAG_CLUB_SUBTYPE: {
                    final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                    switch (accessMode) {
                        case WRITE:
                            return new BluetoothMessage(message.getDevice(), WRITE_TAG_PRO_CLUB_SUBTYPE, message.getData());
                    }
                    break;
                }
                case TAG_WRITE_CURRENT_TIME: {
                    final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                    switch (accessMode) {
                        case WRITE:
                            return new BluetoothMessage(message.getDevice(), WRITE_TAG_PRO_CURRENT_TIME, message.getData());
                    }
                    break;
                }

                case MEDALLION_FT_CHUNK_SIZE_CHARACTERISTIC: {
                    final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                    switch (accessMode) {
                        case READ:
                            return new BluetoothMessage(message.getDevice(), READ_MEDALLION_CHUNK_SIZE, message.getData());
                        case WRITE:
                            return new BluetoothMessage(message.getDevice(), WRITE_MEDALLION_CHUNK_SIZE, message.getData());
                    }
                }


            }
        }

        // The message carries both services and the raw uuid array, so the unmapped triple can be
        // read from the exception.
        throw new BluetoothRunTimeException("Service " + service + " Custom service " + customService + " Not implemented what = " + Arrays.toString(message.getUuids()));
    }


    /**
     * Decodes characteristics found on every medallion service and does not look at the service
     * id. It returns null instead of throwing when the characteristic or access mode is not one of
     * its cases, so the caller can go on with its own cases.
     */
    public static BluetoothMessage decodeCommonMedallion(DeviceEvent message) {
        switch (GattUuid.fromRawUuid(message.getUuids()[2])) {
            case MEDALLION_CONFIRMATION_CHARACTERISTIC: {
                final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                switch (accessMode) {
                    case WRITE:
                        return new BluetoothMessage(message.getDevice(), WRITE_MEDALLION_REMY_SHOT_CONFIRMATION, message.getData());
                }
                break;
            }
            case MEDALLION_FAULTS_CHARACTERISTIC: {
                final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                switch (accessMode) {
                    case READ:
                        return new BluetoothMessage(message.getDevice(), READ_MEDALLION_REMY_FAULT, message.getData());
                }
                break;
            }
            case MEDALLION_BUSY_STATUS_CHARACTERISTIC: {
                final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                switch (accessMode) {
                    case READ:
                        return new BluetoothMessage(message.getDevice(), READ_MEDALLION_REMY_BUSY_STATUS, message.getData());
                }
                break;
            }
            // Chunk size decodes in both directions, mirroring the separate READ and WRITE
            // encodings in buildMessage.
            case MEDALLION_FT_CHUNK_SIZE_CHARACTERISTIC: {
                final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                switch (accessMode) {
                    case READ:
                        return new BluetoothMessage(message.getDevice(), READ_MEDALLION_CHUNK_SIZE, message.getData());
                    case WRITE:
                        return new BluetoothMessage(message.getDevice(), WRITE_MEDALLION_CHUNK_SIZE, message.getData());
                }
                break;
            }
            // A command-interface write carries the command in its payload. The bytes are matched
            // against each MedallionCommand's rawAction, and the result carries that command type
            // with ActionRepository.emptyValue instead of the raw bytes. If nothing matches,
            // fromRawAction returns null and reading .command throws NullPointerException.
            case MEDALLION_COMMAND_INTERFACE_CHARACTERISTIC: {
                final AccessMode accessMode = AccessMode.fromId(message.getUuids()[0]);
                switch (accessMode) {
                    case WRITE:
                        final MedallionCommand medallionCommand = MedallionCommand.fromRawAction(message.getData());
                        return new BluetoothMessage(message.getDevice(), medallionCommand.command, ActionRepository.emptyValue);
                }
            }
        }
        // Reached when no characteristic case matched or the access mode did not fit its case.
        return null;
    }

    /**
     * Builds an outgoing DeviceEvent whose uuids are laid out as access mode id, service uuid and
     * characteristic uuid. resolveService runs first, so an invalid command and service pair
     * throws RuntimeException before any event is built. Every case passes null as the first
     * constructor argument. Most cases forward the message's data unchanged, but command-interface
     * writes send a fixed MedallionCommand.rawAction instead.
     */
    public static DeviceEvent buildMessage(BluetoothMessage bluetoothMessage, GattUuid customService) {
        final GattUuid service = resolveService(bluetoothMessage.getCommandType(), customService);
        switch (bluetoothMessage.getCommandType()) {

            // Only this case uses the four-argument DeviceEvent constructor with a trailing true;
            // every other case uses three arguments.
            case WRITE_MEDALLION_CHUNK_SIZE: {
                return new DeviceEvent(
                        null,
                        new String[]{
                                AccessMode.WRITE.id,
                                service.rawUUID,
                                GattUuid.MEDALLION_FT_CHUNK_SIZE_CHARACTERISTIC.rawUUID,
                        },
                        bluetoothMessage.getData()
                        , true);
            }
            case READ_MEDALLION_CHUNK_SIZE: {
                return new DeviceEvent(
                        null,
                        new String[]{
                                AccessMode.READ.id,
                                service.rawUUID,
                                GattUuid.MEDALLION_FT_CHUNK_SIZE_CHARACTERISTIC.rawUUID,
                        },
                        bluetoothMessage.getData()
                );
            }
            case READ_DEVICE_BATTERY_LEVEL: {
                return new DeviceEvent(
                        null,
                        new String[]{
                                AccessMode.READ.id,
                                service.rawUUID,
                                GattUuid.BATTERY_LEVEL_CHARACTERISTIC.rawUUID,
                        },
                        bluetoothMessage.getData()
                );
            }


            // Here service is always GENERIC_ACCESS_SERVICE, because resolveService returns it for
            // this command regardless of customService.
            case READ_DEVICE_NAME: {
                return new DeviceEvent(
                        null,
                        new String[]{
                                AccessMode.READ.id,
                                service.rawUUID,
                                GattUuid.DEVICE_NAME_CHARACTERISTIC.rawUUID,
                        },
                        bluetoothMessage.getData()
                );
            }

            // The six device information reads all resolve to DEVICE_INFORMATION_SERVICE and
            // differ only in the characteristic uuid.
            case READ_DEVICE_MANUFACTURER: {
                return new DeviceEvent(
                        null,
                        new String[]{
                                AccessMode.READ.id,
                                service.rawUUID,
                                GattUuid.DEV_INFO_MANUFACTURER_NAME_CHARACTERISTIC.rawUUID,
                        },
                        bluetoothMessage.getData()
                );
            }
            case READ_DEVICE_MN: {
                return new DeviceEvent(
                        null,
                        new String[]{
                                AccessMode.READ.id,
                                service.rawUUID,
                                GattUuid.DEV_INFO_MODEL_NUM_CHARACTERISTIC.rawUUID,
                        },
                        bluetoothMessage.getData()
                );
            }
            case READ_DEVICE_SN: {
                return new DeviceEvent(
                        null,
                        new String[]{
                                AccessMode.READ.id,
                                service.rawUUID,
                                GattUuid.DEV_INFO_SERIAL_NUM_CHARACTERISTIC.rawUUID,
                        },
                        bluetoothMessage.getData()
                );
            }
            case READ_DEVICE_HW_REV: {
                return new DeviceEvent(
                        null,
                        new String[]{
                                AccessMode.READ.id,
                                service.rawUUID,
                                GattUuid.DEV_INFO_HW_REV_CHARACTERISTIC.rawUUID,
                        },
                        bluetoothMessage.getData()
                );
            }
            case READ_DEVICE_FW_REV: {
                return new DeviceEvent(
                        null,
                        new String[]{
                                AccessMode.READ.id,
                                service.rawUUID,
                                GattUuid.DEV_INFO_FW_REV_CHARACTERISTIC.rawUUID,
                        },
                        bluetoothMessage.getData()
                );
            }
            case READ_DEVICE_SW_REV: {
                return new DeviceEvent(
                        null,
                        new String[]{
                                AccessMode.READ.id,
                                service.rawUUID,
                                GattUuid.DEV_INFO_SW_REV_CHARACTERISTIC.rawUUID,
                        },
                        bluetoothMessage.getData()
                );
            }

            // Medallion reads use the custom service returned by resolveService, so they build
            // only for the medallion services it accepts for each command. For example, the shot
            // read builds on LIVE2, but the tag stats read does not.
            case READ_MEDALLION_REMY_SHOT: {
                return new DeviceEvent(
                        null,
                        new String[]{
                                AccessMode.READ.id,
                                service.rawUUID,
                                GattUuid.MEDALLION_SHOT_CHARACTERISTIC.rawUUID,
                        },
                        bluetoothMessage.getData()
                );
            }
            case READ_MEDALLION_PRO_TAGS_STAT: {
                return new DeviceEvent(
                        null,
                        new String[]{
                                AccessMode.READ.id,
                                service.rawUUID,
                                GattUuid.TAG_STATS_CHARACTERISTIC.rawUUID,
                        },
                        bluetoothMessage.getData()
                );
            }
            case READ_MEDALLION_PRO_TAGS_FW_VERSION: {
                return new DeviceEvent(
                        null,
                        new String[]{
                                AccessMode.READ.id,
                                service.rawUUID,
                                GattUuid.TAG_FW_VERSION_CHARACTERISTIC.rawUUID,
                        },
                        bluetoothMessage.getData()
                );
            }
            case READ_MEDALLION_REMY_FAULT: {
                return new DeviceEvent(
                        null,
                        new String[]{
                                AccessMode.READ.id,
                                service.rawUUID,
                                GattUuid.MEDALLION_FAULTS_CHARACTERISTIC.rawUUID,
                        },
                        bluetoothMessage.getData()
                );
            }
            case READ_MEDALLION_REMY_BUSY_STATUS: {
                return new DeviceEvent(
                        null,
                        new String[]{
                                AccessMode.READ.id,
                                service.rawUUID,
                                GattUuid.MEDALLION_BUSY_STATUS_CHARACTERISTIC.rawUUID,
                        },
                        bluetoothMessage.getData()
                );
            }


            // Null or empty data is replaced by MEDALLION_SHOT_CHARACTERISTIC.toBytes(); any
            // non-empty payload is sent as given.
            case WRITE_MEDALLION_REMY_SHOT_CONFIRMATION: {
                return new DeviceEvent(
                        null,
                        new String[]{
                                AccessMode.WRITE.id,
                                service.rawUUID,
                                GattUuid.MEDALLION_CONFIRMATION_CHARACTERISTIC.rawUUID,
                        },
                        bluetoothMessage.getData() == null || bluetoothMessage.getData().length <= 0 ?
                                GattUuid.MEDALLION_SHOT_CHARACTERISTIC.toBytes() :
                                bluetoothMessage.getData()
                );
            }
            case WRITE_MEDALLION_PRO_PAIR_TAG: {
                return new DeviceEvent(
                        null,
                        new String[]{
                                AccessMode.WRITE.id,
                                service.rawUUID,
                                GattUuid.MEDALLION_PAIR_TAG_CHARACTERISTIC.rawUUID,
                        },
                        bluetoothMessage.getData()
                );
            }
            // This case and the four after it all write to the command-interface characteristic
            // and differ only in payload. The message's own data is ignored and the enum's
            // rawAction is sent, which decodeCommonMedallion maps back to the command type.
            case WRITE_MEDALLION_PRO_PAIRED_TAGS_CLEAR: {
                return new DeviceEvent(
                        null,
                        new String[]{
                                AccessMode.WRITE.id,
                                service.rawUUID,
                                GattUuid.MEDALLION_COMMAND_INTERFACE_CHARACTERISTIC.rawUUID,
                        },
                        MedallionCommand.CLEAR_PAIRED_TAGS.rawAction
                );
            }
            case WRITE_MEDALLION_REMY_SHUTDOWN_AFTER_DISCONNECT: {
                return new DeviceEvent(
                        null,
                        new String[]{
                                AccessMode.WRITE.id,
                                service.rawUUID,
                                GattUuid.MEDALLION_COMMAND_INTERFACE_CHARACTERISTIC.rawUUID,
                        },
                        MedallionCommand.SHUTDOWN_AFTER_DISCONNECT.rawAction
                );
            }
            case WRITE_MEDALLION_REMY_FACTORY_RESET: {
                return new DeviceEvent(
                        null,
                        new String[]{
                                AccessMode.WRITE.id,
                                service.rawUUID,
                                GattUuid.MEDALLION_COMMAND_INTERFACE_CHARACTERISTIC.rawUUID,
                        },
                        MedallionCommand.FACTORY_RESET.rawAction
                );
            }
            case WRITE_MEDALLION_HAPTIC_FEEDBACK_ON: {
                return new DeviceEvent(
                        null,
                        new String[]{
                                AccessMode.WRITE.id,
                                service.rawUUID,
                                GattUuid.MEDALLION_COMMAND_INTERFACE_CHARACTERISTIC.rawUUID,
                        },
                        MedallionCommand.HAPTIC_FEEDBACK_ON.rawAction
                );
            }
            case WRITE_MEDALLION_HAPTIC_FEEDBACK_OFF: {
                return new DeviceEvent(
                        null,
                        new String[]{
                                AccessMode.WRITE.id,
                                service.rawUUID,
                                GattUuid.MEDALLION_COMMAND_INTERFACE_CHARACTERISTIC.rawUUID,
                        },
                        MedallionCommand.HAPTIC_FEEDBACK_OFF.rawAction
                );
            }


            // Tag writes resolve only on PRO_TAG_SERVICE or KZN_TAG_SERVICE; other services throw
            // in resolveService first.
            case WRITE_TAG_PRO_CLUB_SUBTYPE: {
                return new DeviceEvent(
                        null,
                        new String[]{
                                AccessMode.WRITE.id,
                                service.rawUUID,
                                GattUuid.TAG_CLUB_SUBTYPE.rawUUID,
                        },
                        bluetoothMessage.getData()
                );
            }

            case WRITE_TAG_PRO_CURRENT_TIME: {
                return new DeviceEvent(
                        null,
                        new String[]{
                                AccessMode.WRITE.id,
                                service.rawUUID,
                                GattUuid.TAG_WRITE_CURRENT_TIME.rawUUID,
                        },
                        bluetoothMessage.getData()
                );
            }

        }
        // Reached only for command types without a case above; resolveService already throws for
        // the types it does not list.
        throw new BluetoothRunTimeException("Not implemented");
    }

    /**
     * Casts to BluetoothMessage, so any other Message2 subtype throws ClassCastException.
     */
    @Override
    public Message2 encode(Message2 message) {
        return encodeCommand((BluetoothMessage) message);
    }

    /**
     * Casts to DeviceEvent, so any other Message2 subtype throws ClassCastException.
     */
    @Override
    public Message2 decode(Message2 message) {
        return decodeMessage((DeviceEvent) message);
    }


    /**
     * Ties each command-interface write type to the payload sent for it. buildMessage sends
     * rawAction, and decodeCommonMedallion looks the command up again through fromRawAction.
     */
    public enum MedallionCommand {
        CLEAR_PAIRED_TAGS(
                BluetoothMessage.WriteCommandType.WRITE_MEDALLION_PRO_PAIRED_TAGS_CLEAR,
                new byte[]{}

        ),
        SHUTDOWN_AFTER_DISCONNECT(
                BluetoothMessage.WriteCommandType.WRITE_MEDALLION_REMY_SHUTDOWN_AFTER_DISCONNECT,
                new byte[]{}

        ),
        FACTORY_RESET(
                BluetoothMessage.WriteCommandType.WRITE_MEDALLION_REMY_FACTORY_RESET,
                new byte[]{}

        ),
        HAPTIC_FEEDBACK_ON(
                BluetoothMessage.WriteCommandType.WRITE_MEDALLION_HAPTIC_FEEDBACK_ON,
                new byte[]{}
        ),
        HAPTIC_FEEDBACK_OFF(
                BluetoothMessage.WriteCommandType.WRITE_MEDALLION_HAPTIC_FEEDBACK_OFF,
                new byte[]{}

        ),
        ;

        /**
         * Payload written to the command-interface characteristic; fromRawAction compares it by
         * content.
         */
        final byte[] rawAction;

        /**
         * Command type reported when this payload is decoded.
         */
        final BluetoothMessage.WriteCommandType command;

        /**
         * Returns a new array on each call, in declaration order, so a caller may change it
         * without affecting the enum.
         */
        public static MedallionCommand[] allCommands() {
            return new MedallionCommand[]{
                    CLEAR_PAIRED_TAGS,
                    SHUTDOWN_AFTER_DISCONNECT,
                    FACTORY_RESET,
                    HAPTIC_FEEDBACK_ON,
                    HAPTIC_FEEDBACK_OFF,
            };
        }

        MedallionCommand(BluetoothMessage.WriteCommandType command, byte[] rawAction) {
            this.rawAction = rawAction;
            this.command = command;
        }

        /**
         * Scans in declaration order using Arrays.equals, so the first constant whose rawAction
         * equals the bytes wins. It returns null if none matches or if bytes is null.
         */
        public static MedallionCommand fromRawAction(byte... bytes) {
            for (MedallionCommand medallionCommand : MedallionCommand.values()) {
                if (Arrays.equals(medallionCommand.rawAction, bytes)) {
                    return medallionCommand;
                }
            }
            return null;
        }
    }
}
