/*
 * Parses JSON text into a Gson JsonElement tree. String and Reader input is wrapped in a
 * JsonReader and parsed leniently, then checked to have reached the end of the document. Reader
 * and format errors are translated into Gson's unchecked exception types.
 */
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public final class JsonTreeParser {
   public JsonElement parse(String json) {
      return parseString(json);
   }

   public static JsonElement parseJsonReader(JsonReader reader) {
      // The caller's lenient flag is saved and restored in the finally block, so a reader passed
      // in keeps its own mode after parsing.
      boolean lenient = reader.isLenient();
      reader.setLenient(true);

      try {
         return Streams.parse(reader);
      } catch (StackOverflowError error) {
         throw new JsonParseException("Failed parsing JSON source: " + reader + " to Json", error);
      } catch (OutOfMemoryError error) {
         throw new JsonParseException("Failed parsing JSON source: " + reader + " to Json", error);
      } finally {
         reader.setLenient(lenient);
      }
   }

   public static JsonElement parseString(String json) {
      return parseReader(new StringReader(json));
   }

   public static JsonElement parseReader(Reader reader) {
      try {
         JsonReader jsonReader = new JsonReader(reader);
         JsonElement jsonElement = parseJsonReader(jsonReader);
         // Trailing content after a non-null value is rejected, so "1 2" fails. A top-level null
         // skips this check.
         if (!jsonElement.isJsonNull() && jsonReader.peek() != JsonToken.END_DOCUMENT) {
            throw new JsonSyntaxException("Did not consume the entire document.");
         }

         return jsonElement;
      } catch (MalformedJsonException malformedJsonException) {
         throw new JsonSyntaxException(malformedJsonException);
      } catch (IOException ioException) {
         throw new JsonIOException(ioException);
      } catch (NumberFormatException numberFormatException) {
         throw new JsonSyntaxException(numberFormatException);
      }
   }
}
