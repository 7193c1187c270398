package unnamed;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Collects serialization settings and type adapters and builds a {@link JsonMapper} from them.
 * Each call to {@link #create()} builds a new instance without changing this builder.
 */
public final class JsonBuilder {

  public TypeExclusionFilter excluder = TypeExclusionFilter.INSTANCE;
  public NumberPolicy numberPolicy = NumberPolicy.DEFAULT;
  public NamingStrategy fieldNamingPolicy = NamingPolicy.IDENTITY;
  public final Map instanceCreators = new HashMap<>();
  
  public final List factories = new ArrayList<>();
  
  public final List hierarchyFactories = new ArrayList<>();

  public boolean serializeNulls = false;
  public String datePattern = JsonMapper.DEFAULT_DATE_PATTERN;
  public int dateStyle = DateFormat.DEFAULT;
  public int timeStyle = DateFormat.DEFAULT;
  public boolean complexMapKeySerialization = false;
  public boolean serializeSpecialFloatingPointValues = false;
  public boolean escapeHtmlChars = true;
  public boolean prettyPrinting = false;
  public boolean generateNonExecutableJson = false;
  public boolean lenient = false;
  public boolean useJdkUnsafe = true;
  public NumberStrategy originalType = JsonMapper.DEFAULT_OBJECT_STRATEGY;
  public NumberStrategy endType = JsonMapper.DEFAULT_NUMBER_STRATEGY;

  /**
   * Creates a JsonBuilder with default configuration.
   */
  public JsonBuilder() {
  }

  /**
   * Registers a custom converter for the given type.
   *
   * @param type The type definition for the type adapter being registered.
   * @param typeAdapter This object must implement at least one of
   * {@link ConverterFactory}, {@link ParserFactory} or {@link TypeAdapter2}.
   * @return A reference to this {@code JsonBuilder} object to chain up other calls.
   */
  public JsonBuilder registerTypeAdapter(Type type, Object typeAdapter) {
    // Rejects values implementing none of the three interfaces. A value implementing both a tree
    // factory interface and TypeAdapter2 is added twice.
    Checks.checkArgument(typeAdapter instanceof ConverterFactory
        || typeAdapter instanceof ParserFactory
        || typeAdapter instanceof TypeAdapter2);
    if (typeAdapter instanceof ConverterFactory || typeAdapter instanceof ParserFactory) {
      TypeDescriptor typeToken = TypeDescriptor.of(type);
      factories.add(TreeAdapters.newFactory(typeToken, typeAdapter));
    }
    if (typeAdapter instanceof TypeAdapter2) {
      factories.add(SingleTypeAdapters.newFactory(TypeDescriptor.of(type), (TypeAdapter2) typeAdapter));
    }
    return this;
  }

  /**
   * Enables serialization of special floating point values.
   *
   * @return a reference to this {@code JsonBuilder} instance.
   */
  public JsonBuilder serializeSpecialFloatingPointValues() {
    this.serializeSpecialFloatingPointValues = true;
    return this;
  }

  /**
   * Creates an instance based on the current configuration. This method is free of side effects
   * to this JsonBuilder instance and hence can be called multiple times.
   *
   * @return an instance configured with the options currently set in this JsonBuilder
   */
  public JsonMapper create() {
    // The extra 3 slots leave room for the date factory and the two SQL date factories added by
    // addFormatFactories.
    List factories = new ArrayList(this.factories.size() + this.hierarchyFactories.size() + 3);
    factories.addAll(this.factories);
    // Reversed so the most recently registered factory comes first. All hierarchy factories follow
    // the plain ones.
    Collections.reverse(factories);

    // Only the local copies are reversed, which keeps the builder unchanged so create can run
    // repeatedly.
    List hierarchyFactories = new ArrayList(this.hierarchyFactories);
    Collections.reverse(hierarchyFactories);
    factories.addAll(hierarchyFactories);

    addFormatFactories(this.datePattern, this.dateStyle, this.timeStyle, factories);

    // The mapper gets the unreversed copies of both registered lists plus the combined, reversed
    // list. The creator map is copied too, so later builder changes do not reach this mapper.
    return new JsonMapper(excluder, fieldNamingPolicy, new HashMap(instanceCreators),
        serializeNulls, complexMapKeySerialization,
        generateNonExecutableJson, escapeHtmlChars, prettyPrinting,
        lenient, serializeSpecialFloatingPointValues, useJdkUnsafe,
        numberPolicy, datePattern, dateStyle, timeStyle,
        new ArrayList(this.factories),
        new ArrayList(this.hierarchyFactories),
        factories,
        originalType, endType,
        new ArrayList(reflectionFactories));
  }
  
  public final LinkedList reflectionFactories
  = new LinkedList();
  
  public final void addFormatFactories(String datePattern, int dateStyle, int timeStyle,
      List factories) {
    AdapterFactory factory;
    AdapterFactory sqlDateTypeAdapter = null;
    AdapterFactory sqlTimestampTypeAdapter = null;
    boolean sqlTypesSupported = SqlTypeSupport.SQL_TYPES_SUPPORTED;
    
    // A non-blank pattern wins over styles. Styles apply only when both differ from DEFAULT;
    // otherwise no date factories are added at all.
    if (datePattern != null && !datePattern.trim().isEmpty()) {
      factory = DateAdapter.DateKind.DATE.forPattern(datePattern);
      if (sqlTypesSupported) {
        sqlTimestampTypeAdapter= SqlTypeSupport.SQL_TIMESTAMP_FACTORY.forPattern(datePattern);
        sqlDateTypeAdapter= SqlTypeSupport.SQL_DATE_FACTORY.forPattern(datePattern);
      }
    } else if (dateStyle != DateFormat.DEFAULT && timeStyle != DateFormat.DEFAULT) {
      factory = DateAdapter.DateKind.DATE.forStyles(dateStyle, timeStyle);
      if (sqlTypesSupported) {
        sqlTimestampTypeAdapter= SqlTypeSupport.SQL_TIMESTAMP_FACTORY.forStyles(dateStyle, timeStyle);
        sqlDateTypeAdapter= SqlTypeSupport.SQL_DATE_FACTORY.forStyles(dateStyle, timeStyle);
      }
    } else {
      return;
    }

    factories.add(factory);
    // The SQL timestamp and date factories are added only when SQL types are available.
    if (sqlTypesSupported) {
      factories.add(sqlTimestampTypeAdapter);
      factories.add(sqlDateTypeAdapter);
    }
  }
}
