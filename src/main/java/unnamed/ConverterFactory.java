package unnamed;

import java.lang.reflect.Type;

public interface ConverterFactory {

  /**
   * Builds a ValueConverter for this object, target type and annotations.
   */
  ValueConverter createConverter(Object object, Type type, ConversionAnnotations annotations);
}
