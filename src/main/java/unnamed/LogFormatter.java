/*
 * Turns a binary log buffer into readable text, one line per record. Four enums map 16-bit codes
 * to named entries through the shared LogEntry interface, and each enum owns a range starting at
 * its startOffset. UnknownEntry stands in for codes below the first range or past the end of an
 * enum. parseEntry picks the range by comparing a code against the offsets from highest to lowest.
 * parseLogs walks the records, formatting each timestamp with the GMT-based DATE_FORMAT and each
 * code through parseEntry.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public abstract class LogFormatter {

    /**
     * Codes from 1 upward; a code selects the constant at index code minus startOffset, so the
     * order of constants is part of the decoding and inserting or moving one shifts every later
     * code.
     */
    public enum DebugLevel implements LogEntry {
        LOGS_DEBUG_LEVEL_START,
        START_LOGS,
        NO_LOGS_BUFF,
        TEST_OK,
        TEST_SKIPPED,
        START_TEST_SPI,
        START_TEST_I2C,
        START_TEST_LOADSWITCH,
        START_TEST_TILT,
        START_TEST_GYRO,
        START_TEST_ACCMAG,
        BLE_CMD_SET_EPOCH,
        BLE_CMD_LOGS_SEND,
        BLE_CMD_SECT_SEND,
        BLE_CMD_SD_SEND,
        BLE_CMD_BAL_SEND,
        BLE_CMD_CHG_NAME,
        BLE_FILE_SENT,
        BLE_NO_FILE,
        BAL_START,
        BAL_STOP,
        DATACOL_ERASE_SECT,
        DATACOL_INIT,
        DATACOL_START_RECORDING,
        DATACOL_STOP,
        TIMER_START_SETUP_DETECTION,
        TIMER_BACK_TO_BAL,
        TIMER_START_SHOT_RECORDING,
        TIMER_BACK_TO_SETUP_DETECTION,
        SHOT_DATA_POST_PROCESSING,
        ALGO_MOMENTUM_INVERSION_DETECTED,
        ALGO_IMPACT_DETECTED,
        ALGO_SHOT_DETECTED,
        ALGO_DOUBLE_TAP_DETECTED,
        ALGO_MAGNET_DETECTED,
        ALGO_ACTIVITY_DOWNGRADE,
        ALGO_STATE_CHANGE_REQ_BAL,
        ALGO_STATE_CHANGE_REQ_CS,
        ALGO_STATE_CHANGE_REQ_SD,
        SP_SHOT_CALLBACK,
        SP_SHOT_START_END,
        SP_DOUBLE_TAP_STATE,
        SP_MOCK_SHOT,
        SP_READ_SHOT_ID,
        SP_LOAD_CONFIG_FILE_SIZE,
        OTAP_CMD_ID,
        OTAP_CMD_NEW_IMG_NOTIF,
        OTAP_CMD_NEW_IMG_INFO_RESPONSE,
        OTAP_CMD_STOP_IMG_TRANSFER,
        OTAP_CMD_ERROR_NOTIF,
        OTAP_CMD_ERROR_NOTIF_STATUS,
        OTAP_CMD_IMG_CHUNK,
        OTAP_UNEXP_CMD,
        OTAP_VALUE_CONFIRMATION,
        OTAP_IS_IMG_VALID,
        SDS_PAGE_CLEAR,
        SDS_INDEX_OFFSET,
        SDS_SECTOR_ERASE,
        BATTERY_LEVEL,
        BATTERY_LEVEL_MV,
        RESET_MAG_CALIB;

        /**
         * Lowest code of this range, e.g. code 3 gives index 2, NO_LOGS_BUFF.
         */
        public static final int startOffset = 1;

        @Override
        public String getText() {
            // The constant name is the printed text, so renaming a constant changes the log
            // output.
            return name();
        }

        @Override
        public String getType() {
            return "[Dbg]";
        }
    }

    /**
     * Highest range; parseEntry tests it first, so every code from 49152 up lands here or fails as
     * out of range.
     */
    public enum ErrorLevel implements LogEntry {
        LOGS_ERROR_LEVEL_START,
        NO_ERROR,
        FLASH_ID_TEST_FAILURE,
        FLASH_RES_TEST_FAILURE,
        FLASH_REMS_TEST_FAILURE,
        FLASH_SE_FAILURE,
        FLASH_RW_TEST_FAILURE,
        FLASH_SRAM_COMP_TEST_FAILURE,
        FLASH_READ,
        FLASH_WRITE,
        FLASH_WRITE_REG_FAILURE,
        FLASH_IS_BUSY,
        FLASH_TIMEOUT,
        FLASH_ADDR_INVALID,
        FLASH_QUAD_NOT_ENABLED,
        I2C,
        I2C_TILT_ID_TEST_FAILURE,
        I2C_GYRO_ID_TEST_FAILURE,
        I2C_AM_ID_TEST_FAILURE,
        LS_OFF_BUT_GYRO_ON,
        LS_OFF_BUT_ACCMAG_ON,
        LOADSWITCH,
        TILT_SENSOR_ASLP_INTERRUPT,
        TILT_SENSOR_FIFO_OVF,
        TILT_SENSOR_FIFO_WMRK,
        TILT_SENSOR_FIFO_NOT_FILLING_UP,
        TILT_SENSOR_FIFO_FLAG_STILL_UP_AFTER_READING,
        TILT_SENSOR_FIFO_DATA_STUCK,
        TILT_SENSOR_TRANS_INTERRUPT,
        TILT_SENSOR_LNDPRT_INTERRUPT,
        TILT_SENSOR_PULSE_INTERRUPT,
        TILT_SENSOR_FF_MT_INTERRUPT,
        TILT_SENSOR_DRDY_INTERRUPT,
        TILT_SENSOR_NO_INTERRUPT,
        TILT_SENSOR_UNREACHABLE_CODE,
        TILT_SENSOR_BUFFER_OVERFLOW,
        ACCEL_MAG_ASLP_INTERRUPT,
        ACCEL_MAG_FIFO_OVF,
        ACCEL_MAG_FIFO_WMRK,
        ACCEL_MAG_FIFO_NOT_FILLING_UP,
        ACCEL_MAG_FIFO_FLAG_STILL_UP_AFTER_READING,
        ACCEL_MAG_FIFO_DATA_STUCK,
        ACCEL_MAG_TRANS_INTERRUPT,
        ACCEL_MAG_LNDPRT_INTERRUPT,
        ACCEL_MAG_PULSE_INTERRUPT,
        ACCEL_MAG_FF_MT_INTERRUPT,
        ACCEL_MAG_DRDY_INTERRUPT,
        ACCEL_MAG_NO_INTERRUPT,
        ACCEL_MAG_UNREACHABLE_CODE,
        ACCEL_MAG_BUFFER_OVERFLOW,
        GYROSCOPE_BOOTEND_INTERRUPT,
        GYROSCOPE_BUFFER_OVERFLOW,
        GYROSCOPE_ASLP_INTERRUPT,
        GYROSCOPE_FIFO_OVF,
        GYROSCOPE_FIFO_WMRK,
        GYROSCOPE_FIFO_NOT_FILLING_UP,
        GYROSCOPE_FIFO_FLAG_STILL_UP_AFTER_READING,
        GYROSCOPE_FIFO_DATA_STUCK,
        GYROSCOPE_RATE_THRESHOLD_INTERRUPT,
        GYROSCOPE_TRANS_INTERRUPT,
        GYROSCOPE_LNDPRT_INTERRUPT,
        GYROSCOPE_PULSE_INTERRUPT,
        GYROSCOPE_FF_MT_INTERRUPT,
        GYROSCOPE_DRDY_INTERRUPT,
        GYROSCOPE_NO_INTERRUPT,
        GYROSCOPE_UNREACHABLE_CODE,
        EVT_CB,
        SPIFFS,
        SP_IMP_CREATE_MSENSOREVENT,
        BLE_ADV_FAILED,
        FT_THERE_IS_NO_FILE,
        PANIC,
        FT_ERROR;

        /**
         * Equals 0xC000, so code 49153 gives index 1, NO_ERROR.
         */
        public static final int startOffset = 49152;

        @Override
        public String getText() {
            return name();
        }

        @Override
        public String getType() {
            return "[Err]";
        }
    }

    public enum InfoLevel implements LogEntry {
        LOGS_INFO_LEVEL_START,
        COMMAND_RECEIVED,
        BATTERY_LEVEL,
        UPDT_SCAN_RESP_MFCT_DATA,
        UPDT_ADV_PACKET_DEVICE_NAME,
        BLE_START_ADVERTISING,
        BLE_STOP_ADVERTISING,
        BLE_CONNECTED,
        BLE_DISCONNECTED,
        ALGO_ACTIVITY_DETECTED,
        ALGO_ACTIVITY_DOWNGRADE,
        ALGO_SETUP_DETECTED,
        ALGO_SHOT_DETECTED,
        SHOT_DATA_READY,
        RESET_SOURCE,
        SP_INIT,
        SP_SET_CONFIG_CS,
        SP_SET_CONFIG_SD,
        SP_SHOT_DATA_ABSENT,
        SP_TIMEOUT_TO_LOW_POWER,
        SP_CONFIG_FILE_RECEIVED_SIZE,
        SDS_INIT,
        ALGO_CLUB_EQPMT_SUBTYPE,
        FT_REQUEST,
        FT_START_OTA_UPDATE,
        FT_SENSOR_RAW_DATA,
        FT_STOP_TRANSFERRING,
        SET_EPOCH_DATA_TIME,
        SP_SET_CONFIG_NO_ALGO,
        SP_STATE_SWITCHING_DENIED,
        LOG_HEADER,
        GYRO_SATURATION_RESET_SENSOR,
        START_LOGS,
        ALGO_MAGNET_DETECTED,
        BATTERY_LEVEL_SET;

        /**
         * Equals 0x4000, so code 16386 gives index 2, BATTERY_LEVEL.
         */
        public static final int startOffset = 16384;

        @Override
        public String getText() {
            return name();
        }

        @Override
        public String getType() {
            return "[Inf]";
        }
    }

    /**
     * getType gives the tag printed first, and getText gives the text printed after it.
     */
    public interface LogEntry {
        String getText();

        String getType();
    }

    public enum WarningLevel implements LogEntry {
        LOGS_WARNING_LEVEL_START,
        NMIN_MEMORY_SPACE_FULL,
        ALLOCATED_MEMORY_SPACE_FULL,
        OTAP_IMG_SUB_ELMT_INVALID,
        OTAP_REMOTE_IMG_OLDER,
        OTAP_UNKNOWN_IMG_HEADER_VERSION,
        OTAP_IMG_SIZE_HEADER_INCORRECT;

        /**
         * Equals 0x8000; with seven constants, valid codes run to 32774, and 32775 throws in
         * parseEntry.
         */
        public static final int startOffset = 32768;

        @Override
        public String getText() {
            return name();
        }

        @Override
        public String getType() {
            return "[Wrn]";
        }
    }

    /**
     * Entry for codes that match no enum constant; getType returns the plain word Unknown instead
     * of a bracketed tag.
     */
    public static class UnknownEntry implements LogEntry {
        public int code;
        public String text;

        public UnknownEntry(int code) {
            this.code = code;
            // The text is built from the first two of the bytes that ByteUtils.intToBytes returns
            // for the code, written as hex.
            byte[] safeByteSequence = ByteUtils.intToBytes(code, true);
            this.text = "Value [0x" + ByteUtils.bytesToHex(safeByteSequence[0], safeByteSequence[1]) + ']';
        }

        @Override
        public String getText() {
            return this.text;
        }

        @Override
        public String getType() {
            return "Unknown";
        }

        /**
         * Keeps the given text as is; parseEntry passes the exception message here.
         */
        public UnknownEntry(int code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    /**
     * Shared by every parseLogs call; its calendar is set to GMT below, so output does not depend
     * on the default time zone.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    static {
        DATE_FORMAT.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("Etc/GMT0")));
    }

    /**
     * Checks offsets from highest down, so a code falls into the first range whose start it
     * reaches; codes below 1, negative ones included, become UnknownEntry.
     */
    public static LogEntry parseEntry(int code) {
        try {
            // An index past an enum's end throws ArrayIndexOutOfBoundsException, a subclass of the
            // caught type, e.g. 32775 indexes WarningLevel at 7.
            return code >= ErrorLevel.startOffset ? ErrorLevel.values()[(code - ErrorLevel.startOffset)] : code >= WarningLevel.startOffset ? WarningLevel.values()[(code - WarningLevel.startOffset)] : code >= InfoLevel.startOffset ? InfoLevel.values()[(code - InfoLevel.startOffset)] : code >= DebugLevel.startOffset ? DebugLevel.values()[(code - DebugLevel.startOffset)] : new UnknownEntry(code);
        } catch (IndexOutOfBoundsException e) {
            // Logs the failure and returns an entry instead of throwing, so one bad code does not
            // stop parseLogs.
            Logger4.error(LogFormatter.class.getSimpleName(), "Cannot parse log value", e);
            return new UnknownEntry(code, e.getMessage());
        }
    }

    /**
     * Each record is a 4-byte time in seconds, a 2-byte code, a 1-byte length and that many
     * message bytes, so a record with a 3-byte message takes 10 bytes.
     */
    public static String parseLogs(byte[] rawData, int startIndex) {
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        try {
            i = startIndex;
            // Stops when fewer than two bytes remain; a record cut short after that throws inside
            // the body.
            while (i < rawData.length - 1) {
                long timeInSecond = ByteUtils.readUInt32(i, true, rawData);
                // Date expects milliseconds, e.g. 60 seconds becomes 60000.
                long timeInMillisecond = TimeUnit.MILLISECONDS.convert(timeInSecond, TimeUnit.SECONDS);
                stringBuilder.append(DATE_FORMAT.format(new Date(timeInMillisecond)));
                i += 4;
                LogEntry logType = parseEntry(ByteUtils.readUInt16(i, true, rawData));
                stringBuilder.append(" ");
                stringBuilder.append(logType.getType());
                stringBuilder.append(" ");
                stringBuilder.append(logType.getText());
                i += 2;
                // Masking makes the byte unsigned, so lengths of 128 to 255 stay positive instead
                // of turning negative.
                int messageLength = rawData[i] & 255;
                i++;
                // A zero length adds neither the space nor a message, and the record ends after
                // the length byte.
                if (messageLength > 0) {
                    String logMessage = ByteUtils.readString(rawData, i, messageLength);
                    stringBuilder.append(" ");
                    stringBuilder.append(logMessage);
                }
                i += messageLength;
                stringBuilder.append("\n");
            }
        } catch (Throwable throwable) {
            Logger4.error(LogFormatter.class.getSimpleName(), "Cannot parse Tag logs", throwable);
        }
        return stringBuilder.toString();
    }
}
