package unnamed;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One entry of a medallion's fault list. The medallion's framing: bytes 0-1 the fault code, 2-5 the
 * time in seconds (little-endian), then a description as text.
 */
public class FaultParser {

    private final byte[] data;

    public FaultParser(byte[] data) {
        this.data = data;
    }

    /** The fault as a line for the report: code, UTC time and description. */
    public String parse() {
        if (data.length < 6) {
            return "fault " + TagCodec.toHexString(data);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = format.format(new Date(TagCodec.readUInt32(2, data) * 1000L));
        String text = new String(data, 6, data.length - 6, StandardCharsets.UTF_8).trim();
        return String.format(Locale.US, "fault 0x%04X at %s %s", TagCodec.readUnsignedShort(0, data), time, text).trim();
    }
}
