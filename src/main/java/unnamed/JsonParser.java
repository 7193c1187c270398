/*
 * Declares the parsing of a JSONObject into a TimedRecord, using a converter registry.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonParser {

  TimedRecord parse(final ConverterRegistry converterFactory, final JSONObject jsonObject) throws JSONException;

}
