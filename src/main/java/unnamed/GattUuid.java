/*
 * Maps Bluetooth GATT service, characteristic and descriptor identifiers to enum constants, each
 * holding its declared text and the parsed UUID. A static block indexes the constants from
 * allConstants() into two maps, one keyed by text and one by UUID, which the lookup methods read.
 * The byte helpers convert between 16-byte arrays and the two 64-bit halves of a UUID for
 * fromBytes and toBytes. Lookups return null when nothing matches.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public enum GattUuid {
  BASE_UUID ("00000000-0000-1000-8000-00805F9B34FB"),

  CHARACTERISTIC_CONFIGURATION_DESCRIPTOR("00002902-0000-1000-8000-00805f9b34fb"),

  BATTERY_SERVICE("0000180f-0000-1000-8000-00805f9b34fb" ),
  BATTERY_LEVEL_CHARACTERISTIC ("00002a19-0000-1000-8000-00805f9b34fb" ),

  LOCATION_AND_NAVIGATION_SERVICE ("00001819-0000-1000-8000-00805f9b34fb"),
  /**
   * Upper-case hex here means fromRawUuid matches only this exact spelling, while fromUuid matches
   * either case because UUIDs compare by value.
   */
  LOCATION_AND_SPEED_CHARACTERISTIC ("00002A67-0000-1000-8000-00805f9b34fb"),

  DEVICE_INFORMATION_SERVICE ("0000180a-0000-1000-8000-00805f9b34fb"),
  DEV_INFO_MANUFACTURER_NAME_CHARACTERISTIC ("00002a29-0000-1000-8000-00805f9b34fb"),
  DEV_INFO_MODEL_NUM_CHARACTERISTIC ("00002a24-0000-1000-8000-00805f9b34fb"),
  DEV_INFO_SERIAL_NUM_CHARACTERISTIC ("00002a25-0000-1000-8000-00805f9b34fb"),
  DEV_INFO_HW_REV_CHARACTERISTIC ("00002a27-0000-1000-8000-00805f9b34fb"),
  DEV_INFO_FW_REV_CHARACTERISTIC ("00002a26-0000-1000-8000-00805f9b34fb"),
  DEV_INFO_SW_REV_CHARACTERISTIC ("00002a28-0000-1000-8000-00805f9b34fb"),

  GENERIC_ACCESS_SERVICE ("00001800-0000-1000-8000-00805f9b34fb"),
  DEVICE_NAME_CHARACTERISTIC ("00002A00-0000-1000-8000-00805f9b34fb"),

  KZN_MEDALLION_SERVICE ("14e195af-208e-958d-f543-32ecbc469e65"),
  KZN_TAG_SERVICE ("aac11816-cc7f-4277-ac33-042b25384ee5"),

  /**
   * These share their text with the KZN constants above, and later puts replace earlier ones, so
   * both lookups return the PRO constants for these UUIDs and never the KZN ones.
   */
  PRO_MEDALLION_SERVICE ("14e195af-208e-958d-f543-32ecbc469e65"),
  PRO_TAG_SERVICE ("aac11816-cc7f-4277-ac33-042b25384ee5"),

  LIVE2_MEDALLION_SERVICE ("1ddf7850-f63e-4c46-8730-b4e66ad71646"),

  MEDALLION_SHOT_CHARACTERISTIC ("4f2d584b-10ef-4bbe-7646-57b2e127ed16"),
  MEDALLION_CONFIRMATION_CHARACTERISTIC ("b910df91-d874-0b9a-5540-240d4bacd997"),
  MEDALLION_TX_CHARACTERISTIC ("bfc82d84-a519-11e7-abc4-cec278b6b50a"),
  MEDALLION_RX_CHARACTERISTIC ("bfc83018-a519-11e7-abc4-cec278b6b50a"),
  MEDALLION_PAIR_TAG_CHARACTERISTIC ("a696460d-8539-ef89-0c45-bb0a95551ce3"),
  MEDALLION_COMMAND_INTERFACE_CHARACTERISTIC ("c92a7671-5f1e-859c-3d46-20304176dfa6"),
  MEDALLION_FAULTS_CHARACTERISTIC ("4f31fd8c-e658-45bf-8b02-30a10a23d77b"),
  TAG_STATS_CHARACTERISTIC ("8330fa64-d12a-db81-3b44-fe33d90810e4"),
  TAG_FW_VERSION_CHARACTERISTIC ("c97a430f-acea-7d86-ac48-37aff6b845e7"),
  MEDALLION_BUSY_STATUS_CHARACTERISTIC ("4ef3acd7-2bc3-43a8-b1de-e9d0091d4dda"),
  MEDALLION_FT_CHUNK_SIZE_CHARACTERISTIC ("dcd86cf9-d7f0-40a1-8e8a-377a92a7f502"),
  TAG_CLUB_SUBTYPE ("369c4492-e02e-4f9d-b572-f4c42b00a1d5"),

  TAG_WRITE_CURRENT_TIME("e4a00470-6cce-4b4d-93ae-bb69a358c573"),

  ADVERTISEMENT_TAG_SERVICE ("21fc5a7e-96de-11e7-abc4-cec278b6b50a"),

  UART_SERVICE("6e400001-b5a3-f393-e0a9-e50e24dcca9e"),
  UART_TX_CHARACTERISTIC ("6e400003-b5a3-f393-e0a9-e50e24dcca9e"),
  UART_RX_CHARACTERISTIC ("6e400002-b5a3-f393-e0a9-e50e24dcca9e")
  ;

  /**
   * Reads eight bytes as one long. With reverseBytes it reads bytes 8 to 15 big-endian, with
   * bytes[15] lowest; otherwise bytes 0 to 7 little-endian, with bytes[0] lowest. Masking with
   * 0xff stops negative bytes from sign-extending. The array needs 16 bytes in the first case and
   * 8 in the second, or the read throws ArrayIndexOutOfBoundsException.
   */
  public static long bytesToLong(boolean reverseBytes, byte[] bytes) {
    long msbValue;
    if (reverseBytes) {
      msbValue = (bytes[15] & 0xff) +
              ((bytes[14] & 0xffL) << 8) +
              ((bytes[13] & 0xffL) << 16) +
              ((bytes[12] & 0xffL) << 24) +
              ((bytes[11] & 0xffL) << 32) +
              ((bytes[10] & 0xffL) << 40) +
              ((bytes[9] & 0xffL) << 48) +
              ((bytes[8] & 0xffL) << 56);
    } else {
      msbValue = (bytes[0] & 0xff) +
              ((bytes[1] & 0xffL) << 8) +
              ((bytes[2] & 0xffL) << 16) +
              ((bytes[3] & 0xffL) << 24) +
              ((bytes[4] & 0xffL) << 32) +
              ((bytes[5] & 0xffL) << 40) +
              ((bytes[6] & 0xffL) << 48) +
              ((bytes[7] & 0xffL) << 56);
    }
    return msbValue;
  }

  /**
   * Reads the other half. With reverseBytes it reads bytes 0 to 7 big-endian, with bytes[0]
   * highest; otherwise bytes 8 to 15 little-endian, with bytes[15] highest.
   */
  public static long bytesToLongReversed(boolean reverseBytes, byte[] bytes) {
    long msbValue;
    if (reverseBytes) {
      msbValue = ((bytes[7] & 0xffL)) +
              ((bytes[6] & 0xffL) << 8) +
              ((bytes[5] & 0xffL) << 16) +
              ((bytes[4] & 0xffL) << 24) +
              ((bytes[3] & 0xffL) << 32) +
              ((bytes[2] & 0xffL) << 40) +
              ((bytes[1] & 0xffL) << 48) +
              ((bytes[0] & 0xffL) << 56);

    } else {
      msbValue = ((bytes[8] & 0xffL)) +
              ((bytes[9] & 0xffL) << 8) +
              ((bytes[10] & 0xffL) << 16) +
              ((bytes[11] & 0xffL) << 24) +
              ((bytes[12] & 0xffL) << 32) +
              ((bytes[13] & 0xffL) << 40) +
              ((bytes[14] & 0xffL) << 48) +
              ((bytes[15] & 0xffL) << 56);
    }
    return msbValue;
  }

  /**
   * Writes value little-endian into target[offset] through target[offset + 7] and returns the same
   * array; each cast keeps only the low 8 bits left after the shifts.
   */
  public static byte[] longToBytes(long value, byte[] target, int offset){
    target[offset + 0] = (byte) ((value));
    value = value >>> 8;
    target[offset + 1] = (byte) ((value));
    value = value >>> 8;
    target[offset + 2] = (byte) ((value));
    value = value >>> 8;
    target[offset + 3] = (byte) ((value));
    value = value >>> 8;
    target[offset + 4] = (byte) ((value));
    value = value >>> 8;
    target[offset + 5] = (byte) ((value));
    value = value >>> 8;
    target[offset + 6] = (byte) ((value));
    value = value >>> 8;
    target[offset + 7] = (byte) ((value));
    return target;
  }
  
  
  /**
   * Builds a fresh array on each call. The static block indexes only the constants listed here, so
   * a new constant must be added here too, or the lookups will not find it.
   */
  public static GattUuid[] allConstants() {
	  return new GattUuid[] {
			  BASE_UUID,
			  
			  CHARACTERISTIC_CONFIGURATION_DESCRIPTOR,
			  
			  BATTERY_SERVICE,
			  BATTERY_LEVEL_CHARACTERISTIC ,

			  LOCATION_AND_NAVIGATION_SERVICE ,
			  LOCATION_AND_SPEED_CHARACTERISTIC ,

			  DEVICE_INFORMATION_SERVICE ,
			  DEV_INFO_MANUFACTURER_NAME_CHARACTERISTIC ,
			  DEV_INFO_MODEL_NUM_CHARACTERISTIC ,
			  DEV_INFO_SERIAL_NUM_CHARACTERISTIC ,
			  DEV_INFO_HW_REV_CHARACTERISTIC ,
			  DEV_INFO_FW_REV_CHARACTERISTIC ,
			  DEV_INFO_SW_REV_CHARACTERISTIC ,

			  GENERIC_ACCESS_SERVICE ,
			  DEVICE_NAME_CHARACTERISTIC ,

			  KZN_MEDALLION_SERVICE ,
			  KZN_TAG_SERVICE ,

			  PRO_MEDALLION_SERVICE ,
			  PRO_TAG_SERVICE ,

			  LIVE2_MEDALLION_SERVICE ,

			  MEDALLION_SHOT_CHARACTERISTIC ,
			  MEDALLION_CONFIRMATION_CHARACTERISTIC ,
			  MEDALLION_TX_CHARACTERISTIC ,
			  MEDALLION_RX_CHARACTERISTIC ,
			  MEDALLION_PAIR_TAG_CHARACTERISTIC ,
			  MEDALLION_COMMAND_INTERFACE_CHARACTERISTIC ,
			  MEDALLION_FAULTS_CHARACTERISTIC ,
			  TAG_STATS_CHARACTERISTIC ,
			  TAG_FW_VERSION_CHARACTERISTIC ,
			  MEDALLION_BUSY_STATUS_CHARACTERISTIC ,
			  MEDALLION_FT_CHUNK_SIZE_CHARACTERISTIC ,
			  TAG_CLUB_SUBTYPE,

			  TAG_WRITE_CURRENT_TIME,

			  ADVERTISEMENT_TAG_SERVICE ,

			  UART_SERVICE,
			  UART_TX_CHARACTERISTIC ,
			  UART_RX_CHARACTERISTIC
			  };
  }
  private static final Map<String, GattUuid> rawIDsMap;
  private static final Map<UUID, GattUuid> pureIDsMap;
  public final String rawUUID;

  public final UUID uuid;

  static {
    // Runs once all constants exist; an enum constructor cannot reference these static maps, so
    // indexing happens here.
    rawIDsMap = new HashMap<String, GattUuid>();
    pureIDsMap = new HashMap<UUID, GattUuid>();
    for(GattUuid type : GattUuid.allConstants()) {
      rawIDsMap.put(type.rawUUID, type);
      pureIDsMap.put(type.uuid, type);
    }
  }

  GattUuid(String rawUUID) {
    this.rawUUID = rawUUID;
    // UUID.fromString throws IllegalArgumentException on malformed text, which would fail
    // initialization of the whole enum.
    this.uuid = UUID.fromString(rawUUID);
  }

  /**
   * Returns the GattUuid for a 16 byte UUID, read big-endian when isLsb is set
   * and little-endian otherwise.
   */
  public static GattUuid fromBytes(boolean isLsb, byte[] bytes) {
    // The first argument is the most significant half. With isLsb false this reads the layout
    // toBytes writes, so fromBytes(false, c.toBytes()) returns c, except for the KZN constants.
    UUID uuid = new UUID(bytesToLongReversed(isLsb, bytes), bytesToLong(isLsb, bytes));
    return pureIDsMap.get(uuid);
  }

  /**
   * Writes the 16 bytes of the UUID in little-endian order.
   */
  public byte[] toBytes() {
    byte[] bytes = new byte[16];
    // For BATTERY_SERVICE this gives bytes[0] = 0xfb, bytes[1] = 0x34, bytes[12] = 0x0f and
    // bytes[13] = 0x18, which is the UUID's bytes in reverse order.
    longToBytes(uuid.getMostSignificantBits(), bytes, 8);
    longToBytes(uuid.getLeastSignificantBits(), bytes, 0);
    return bytes;
  }

  public static GattUuid fromRawUuid(String rawUuid) {
    return rawIDsMap.get(rawUuid);
  }

  /**
   * Matches by UUID value; returns null for an unknown or null UUID.
   */
  public static GattUuid fromUuid(UUID uuid) {
    return pureIDsMap.get(uuid);
  }
}
