/*
 * Gson adapter for values whose declared type is Object. read builds nested Lists and
 * LinkedTreeMaps with an explicit stack instead of recursion. readContainer opens an array or
 * object and returns its empty collection, and readTerminal consumes a scalar. write looks up the
 * adapter for the value's runtime class and delegates to it.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.ToNumberPolicy;
import com.google.gson.ToNumberStrategy;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

/**
 * Adapts values whose declared type is {@code Object}. JSON arrays are read as {@link List}s,
 * JSON objects as {@link Map}s and numbers with the configured number strategy. Values are
 * written with the adapter of their runtime type.
 */
public final class ObjectTypeAdapter extends TypeAdapter<Object> {

  public final Gson gson;
  public final ToNumberStrategy numberAdapter;

  public ObjectTypeAdapter(Gson gson, ToNumberStrategy ELEMENT) {
    this.gson = gson;
    this.numberAdapter = ELEMENT;
  }

  public static TypeAdapterFactory getFactory(ToNumberStrategy ELEMENT) {
    // The DOUBLE policy reuses the shared factory, while any other strategy gets a new factory on
    // each call.
    if (ELEMENT == ToNumberPolicy.DOUBLE) {
      return DOUBLE_FACTORY;
    } else {
      return newFactory(ELEMENT);
    }
  }

  public static TypeAdapterFactory newFactory(ToNumberStrategy ELEMENT) {
    return new TypeAdapterFactory() {
      @Override
      @SuppressWarnings("unchecked")
      public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Only an exact Object type is claimed; for any other type, returning null lets Gson try
        // its other factories.
        if (type.getRawType() == Object.class) {
          return (TypeAdapter<T>) new ObjectTypeAdapter(gson, ELEMENT);
        }
        return null;
      }
    };
  }

  public static final TypeAdapterFactory DOUBLE_FACTORY = newFactory(ToNumberPolicy.DOUBLE);

  @Override
  public Object read(JsonReader in) throws IOException {
    JsonToken peek = in.peek();
    Object current = readContainer(in, peek);
    // A top-level scalar is returned directly, without creating the stack.
    if (current == null) {
      return readTerminal(in, peek);
    }

    Deque<Object> stack = new ArrayDeque<>();

    while (true) {
      while (in.hasNext()) {
        // Names are read only inside objects; inside arrays name stays null.
        String name = (current instanceof Map) ? in.nextName() : null;
        peek = in.peek();

        Object value = readContainer(in, peek);
        boolean isContainer = value != null;

        if (value == null) {
          value = readTerminal(in, peek);
        }

        // Each value is attached to its parent before descending, so containers fill in place.
        // Trace of [1,[2]]: 1 goes into list A; list B is added to A, A is pushed and B becomes
        // current; 2 goes into B; B closes, A is popped and closed, the stack is empty and A is
        // returned.
        if (current instanceof List<?>) {
          List<Object> list = (List<Object>) current;
          list.add(value);

        } else {
          Map<String, Object> map = (Map<String, Object>) current;
          // A repeated name replaces the earlier value under that name.
          map.put(name, value);
        }

        if (isContainer) {
          stack.addLast(current);
          current = value;
        }
      }

      if (current instanceof List<?>) {
        in.endArray();
      } else {
        in.endObject();
      }

      if (stack.isEmpty()) {
        return current;
      } else {
        current = stack.removeLast();
      }
    }
  }

  public final Object readTerminal(JsonReader in, JsonToken peek) throws IOException {
    switch (peek) {
    case STRING:
      return in.nextString();
    case NUMBER:
      return numberAdapter.readNumber(in);
    case BOOLEAN:
      return in.nextBoolean();
    case NULL:
      in.nextNull();
      return null;
    default:
      // Tokens such as END_ARRAY or NAME land here.
      throw new IllegalStateException("Unexpected token: " + peek);
    }
  }

  public final Object readContainer(JsonReader in, JsonToken peek) throws IOException {
    switch (peek) {
    case BEGIN_ARRAY:
      in.beginArray();
      return new ArrayList<Object>();

    case BEGIN_OBJECT:
      in.beginObject();
      return new LinkedTreeMap<String, Object>();

    default:
      return null;
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public void write(JsonWriter out, Object value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }

    TypeAdapter<Object> typeAdapter = (TypeAdapter<Object>) gson.getAdapter(value.getClass());
    // A plain Object resolves back to this adapter, so writing {} here keeps write from calling
    // itself again.
    if (typeAdapter instanceof ObjectTypeAdapter) {
      out.beginObject();
      out.endObject();
      return;
    }

    typeAdapter.write(out, value);
  }
}
