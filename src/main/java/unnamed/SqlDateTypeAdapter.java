/*
 * Converts java.sql.Date to and from JSON strings for Gson with a month-day-year pattern. FACTORY
 * hands out a fresh adapter only when the requested raw type is exactly java.sql.Date. Each
 * adapter guards its single formatter with its own lock, and JSON null maps to null in both
 * directions.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class SqlDateTypeAdapter extends TypeAdapter {

    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {

        @Override
        public TypeAdapter create(Gson gson, TypeToken typeToken) {
            Class rawType = typeToken.getRawType();
            // The identity test matches only java.sql.Date itself, not subclasses; returning null
            // lets Gson try other factories.
            return rawType == Date.class ? new SqlDateTypeAdapter() : null;
        }
    };

    /**
     * Uses the default locale and time zone, with a short month name, an unpadded day and a
     * four-digit year. SimpleDateFormat is not thread-safe, hence the synchronized blocks around
     * every use.
     */
    public final DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");

    public SqlDateTypeAdapter() {
        super();
    }

    @Override
    public Date read(JsonReader jsonReader) throws IOException {
        Date result;
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            result = null;
        } else {
            java.lang.String text = jsonReader.nextString();

            try {
                java.util.Date utilDate;
                synchronized (this) {
                    utilDate = dateFormat.parse(text);
                }

                // Keeps the parsed milliseconds, which fall at the start of that day in the
                // default time zone.
                result = new Date(utilDate.getTime());
            } catch (ParseException parseException) {
                throw new JsonSyntaxException((new StringBuilder()).append("Failed parsing '").append(text).append("' as SQL Date; at path ").append(jsonReader.getPath()).toString(), parseException);
            }
        }

        return result;
    }

    public void writeDate(JsonWriter jsonWriter, Date sqlDate) throws IOException {
        if (sqlDate == null) {
            jsonWriter.nullValue();
        } else {
            java.lang.String stringDate;

            synchronized (this) {
                stringDate = dateFormat.format(sqlDate);
            }
            jsonWriter.value(stringDate);
        }

    }

    @Override
    public void write(JsonWriter jsonWriter, Object object) throws IOException {
        // A value that is not a java.sql.Date throws ClassCastException here.
        Date sqlDate = (Date) object;
        this.writeDate(jsonWriter, sqlDate);
    }
}
