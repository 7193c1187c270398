/*
 * Builds commands addressed to a Bluetooth device. Each command pairs a MessageType with a
 * QueuedRequest whose first element is a header string and whose second is a byte array of data,
 * or null. Static builders lay out the header bytes for each type, and the four-argument
 * constructor turns them into a string through TagCodec.bytesToString. matches compares two
 * messages by device, type and header only, and toString adds the header and data only when
 * ActionRepository reports debug on.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DeviceMessage implements Message2 {

	public enum MessageType {

		UPLOAD_MEDALLION_FIRMWARE_FILE,
		UPLOAD_TAG_FIRMWARE_VIA_MEDALLION_FILE,
		UPLOAD_TAG_FIRMWARE_FILE,
		UPLOAD_TAG_CONFIG_FILE,
		UPLOAD_AGPS_CONFIG_FILE,
		DOWNLOAD_SHOT_FILE,
		DOWNLOAD_LOCATION_FILE,
		DOWNLOAD_TAG_LOGS_FROM_TAG,
		DOWNLOAD_MED_LOGS_FROM_MED;

		/**
		 * Returns a new array on every call, in declaration order, so a caller may change the
		 * returned array without affecting others.
		 */
		public static MessageType[] allTypes() {
			return new MessageType[] {
				UPLOAD_MEDALLION_FIRMWARE_FILE,
				UPLOAD_TAG_FIRMWARE_VIA_MEDALLION_FILE,
				UPLOAD_TAG_FIRMWARE_FILE,
				UPLOAD_TAG_CONFIG_FILE,
				UPLOAD_AGPS_CONFIG_FILE,
				DOWNLOAD_SHOT_FILE,
				DOWNLOAD_LOCATION_FILE,
				DOWNLOAD_TAG_LOGS_FROM_TAG,
				DOWNLOAD_MED_LOGS_FROM_MED
			};
		}
	}

	public BluetoothDevice device;
	public MessageType messageType;
	public QueuedRequest payload;

	/**
	 * Header bytes become a string here; commandData is stored as given and is null for every
	 * download builder.
	 */
	public DeviceMessage(BluetoothDevice device, MessageType messageType, byte[] commandHeader, byte[] commandData) {
		this(device, messageType, new QueuedRequest(TagCodec.bytesToString(commandHeader), commandData));
	}

	public DeviceMessage(BluetoothDevice device, MessageType messageType, QueuedRequest payload) {
		this.device = device;
		this.messageType = messageType;
		this.payload = payload;
	}

	public static final DeviceMessage buildLocationDownload(BluetoothDevice device, Date timeFrom, Date timeTo, byte status) {
		byte[] body = new byte[9];

		// Both times are sent as whole seconds
		TimeUnit secondCalculator = TimeUnit.SECONDS;
		// TimeUnit.convert drops the fractional second (for example, 1500 ms becomes 1), and the
		// int cast keeps the value within 32 bits before it is widened back to long.
		long timeFromSeconds = (int) secondCalculator.convert(timeFrom.getTime(), TimeUnit.MILLISECONDS);
		long timeToSeconds = (int) secondCalculator.convert(timeTo.getTime(), TimeUnit.MILLISECONDS);

		byte[] valuesFrom = TagCodec.longToBytes(timeFromSeconds);
		// Only the first four bytes of each TagCodec.longToBytes result are copied, giving a
		// 9-byte header: from-time in bytes 0–3, to-time in bytes 4–7 and status in byte 8.
		body[0] = valuesFrom[0];
		body[1] = valuesFrom[1];
		body[2] = valuesFrom[2];
		body[3] = valuesFrom[3];

		byte[] valuesTo = TagCodec.longToBytes(timeToSeconds);
		body[4] = valuesTo[0];
		body[5] = valuesTo[1];
		body[6] = valuesTo[2];
		body[7] = valuesTo[3];

		body[8] = status;

		return new DeviceMessage(device, MessageType.DOWNLOAD_LOCATION_FILE, body, null);
	}

	public static final DeviceMessage buildLocationDownloadByTag(BluetoothDevice device, byte statusLow, byte statusHigh) {
		// Bytes 0–7 stay zero; the status goes high byte first into byte 8, then low byte into
		// byte 9.
		byte[] data = new byte[10];
		data[8] = statusHigh;
		data[9] = statusLow;
		return new DeviceMessage(device, MessageType.DOWNLOAD_LOCATION_FILE, data, null);
	}

	public static final DeviceMessage buildShotDownload(BluetoothDevice device, long shotID, int status) {
		// 6-byte header: the first four bytes of TagCodec.longToBytes(shotID) in bytes 0–3, then
		// the first two bytes of TagCodec.intToBytes(status) in bytes 4–5.
		byte[] body = new byte[6];

		byte[] idValues = TagCodec.longToBytes(shotID);
		body[0] = idValues[0];
		body[1] = idValues[1];
		body[2] = idValues[2];
		body[3] = idValues[3];


		byte[] statusValues = TagCodec.intToBytes(status);
		body[4] = statusValues[0];
		body[5] = statusValues[1];

		return new DeviceMessage(device, MessageType.DOWNLOAD_SHOT_FILE, body, null);
	}

	public static final DeviceMessage buildTagLogsDownload(BluetoothDevice device) {
		return new DeviceMessage(device, MessageType.DOWNLOAD_TAG_LOGS_FROM_TAG, new byte[0], null);
	}

	public static final DeviceMessage buildMedLogsDownload(BluetoothDevice device, byte tagId) {
		return new DeviceMessage(device, MessageType.DOWNLOAD_MED_LOGS_FROM_MED, new byte[] { tagId }, null);
	}

	public static final DeviceMessage buildMedallionFirmwareUpload(BluetoothDevice device, byte[] data) {
		return new DeviceMessage(device, MessageType.UPLOAD_MEDALLION_FIRMWARE_FILE, new byte[] { }, data);
	}

	public static final DeviceMessage buildTagFirmwareUpload(BluetoothDevice device, byte[] data) {
		return new DeviceMessage(device, MessageType.UPLOAD_TAG_FIRMWARE_FILE, new byte[] { }, data);
	}

	public static final DeviceMessage buildTagFirmwareViaMedallionUpload(
			BluetoothDevice device,
			String tagCloudUid,
			byte[] data)
	{
		// The header is the UID's bytes in the platform default charset, padded with zeros or cut
		// to exactly 18 bytes; a 12-byte UID, for example, gives those 12 bytes followed by 6
		// zeros.
		return new DeviceMessage(
			device,
			MessageType.UPLOAD_TAG_FIRMWARE_VIA_MEDALLION_FILE,
			Arrays.copyOf(tagCloudUid.getBytes(), 18),
			data);
	}

	public static final DeviceMessage buildTagConfigUpload(BluetoothDevice device, byte[] data) {
		return new DeviceMessage(device, MessageType.UPLOAD_TAG_CONFIG_FILE, new byte[] {}, data);
	}

	public static final DeviceMessage buildAgpsUpload(BluetoothDevice device, byte[] data) {
		// The header is the current time in whole seconds, with every byte TagCodec.longToBytes
		// returns; the data is the file contents.
		return new DeviceMessage(device, MessageType.UPLOAD_AGPS_CONFIG_FILE, TagCodec.longToBytes(System.currentTimeMillis() / 1000), data);
	}

	@Override
	public BluetoothDevice getDevice() {
		return device;
	}

	public QueuedRequest getPayload() {
		return payload;
	}

	@Override
	public MessageType getMessageType() {
		return messageType;
	}

	@Override
	public boolean matches(Message2 m) {
		// Only exact DeviceMessage instances can match, not subclasses.
		if(m.getClass() != DeviceMessage.class) {
			return false;
		}

		DeviceMessage that = (DeviceMessage) m;

		if(that.getClass() != this.getClass()) {
			return false;
		}

		if(!that.getDevice().equals(this.device)) {
			return false;
		}

		if(!that.getMessageType().equals(this.getMessageType())) {
			return false;
		}

		// The data bytes are not compared, so two uploads of different contents with the same
		// device, type and header count as matching.
		if(!((String) that.getPayload().first).equals(this.getPayload().first)) {
			return false;
		}

		return true;
	}

	public final String describeData() {
		return "Header = "  + (payload == null || payload.first == null ? "Null" : (String) payload.first) +
			"\n data = " + (payload == null || payload.second == null ? "Null" :
			TagCodec.formatBytes((byte[]) payload.second, 0, 100));
	}

	@Override
	public String toString() {
		// Header and data are appended only in debug mode; otherwise only the device and type are
		// shown.
		return "DEVICE = " + device + "\n" +
			"WHAT = " + messageType +
			(ActionRepository.isDebugEnabled() ? "\ndata = " + describeData() : "");
	}
}
