package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public interface ConverterFactory {

  /**
   * Builds a ValueConverter for this object, target type and context.
   */
  JsonElement createConverter(Object object, Type type, JsonSerializationContext context);
}
