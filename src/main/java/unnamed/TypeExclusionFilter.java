/*
 * Decides which classes and fields Gson skips, using field modifiers, @Since and @Until against a
 * version, synthetic, inner, anonymous and local classes, a required JsonField annotation, and
 * per-direction strategy lists. As a TypeAdapterFactory, create returns null for types it lets
 * through, so Gson asks other factories, and otherwise returns a wrapping adapter that skips
 * values in the excluded direction. shouldSkipField and shouldSkipType run the same tests for
 * other callers. clone is shallow, so copies share the strategy lists with the original.
 */
package unnamed;

import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.Since;
import com.google.gson.annotations.Until;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class TypeExclusionFilter implements TypeAdapterFactory, Cloneable {
   /**
    * Shared default: no version, static and transient fields skipped, inner classes kept, no
    * JsonField required.
    */
   public static final TypeExclusionFilter INSTANCE = new TypeExclusionFilter();
   /**
    * -1.0 means no version is set; every version check runs only when this differs from -1.0.
    */
   public double version = -1.0D;
   /**
    * A field with either modifier is skipped.
    */
   public int modifiers = Modifier.STATIC | Modifier.TRANSIENT;
   /**
    * When false, non-static member classes are excluded both as types and as field types.
    */
   public boolean serializeInnerClasses = true;
   /**
    * When true, a field is kept only if it has JsonField with the flag for the current direction
    * set.
    */
   public boolean requireExpose;
   /**
    * Both lists start empty, and while a list is empty matchesExclusionList returns false for that
    * direction.
    */
   public List serializationStrategies = Collections.emptyList();
   public List deserializationStrategies = Collections.emptyList();

   @Override
   public TypeExclusionFilter clone() {
      try {
         return (TypeExclusionFilter)super.clone();
      } catch (CloneNotSupportedException e) {
         throw new AssertionError(e);
      }
   }

   @Override
   public TypeAdapter create(final Gson engine, final TypeToken type) {
      Class rawType = type.getRawType();
      // Type-level exclusion applies to both directions, while the strategy lists are checked per
      // direction.
      boolean excluded = this.isTypeExcluded(rawType);
      boolean skipSerialize;
      if(!excluded && !this.matchesExclusionList(rawType, true)) {
         skipSerialize = false;
      } else {
         skipSerialize = true;
      }

      boolean skipDeserialize;
      if(!excluded && !this.matchesExclusionList(rawType, false)) {
         skipDeserialize = false;
      } else {
         skipDeserialize = true;
      }

      if(!skipSerialize && !skipDeserialize) {
         // Null tells Gson this factory does not handle the type, so it moves on to the next
         // factory.
         return null;
      } else {
         // the real adapter is only looked up when a value is not skipped
         return new TypeAdapter() {
            // Filled on first use by getDelegate and reused afterwards.
            public TypeAdapter delegate;

            @Override
            public Object read(JsonReader in) throws IOException {
               if(skipDeserialize) {
                  // skipValue consumes the whole value, nested objects and arrays included, so the
                  // reader stays on the next token; the field reads as null.
                  in.skipValue();
                  return null;
               }
               return this.getDelegate().read(in);
            }

            @Override
            public void write(JsonWriter out, Object value) throws IOException {
               if(skipSerialize) {
                  // Writes JSON null in place of the value.
                  out.nullValue();
                  return;
               }
               this.getDelegate().write(out, value);
            }

            public final TypeAdapter getDelegate() {
               TypeAdapter current = this.delegate;
               if(current == null) {
                  // Passing this factory makes Gson look only at the factories after it, so the
                  // wrapper is not returned again for the same type.
                  current = engine.getDelegateAdapter(TypeExclusionFilter.this, type);
                  this.delegate = current;
               }
               return current;
            }
         };
      }
   }

   public boolean shouldSkipField(Field field, boolean serialize) {
      // Checks run in order and the first match skips the field; with the default mask a transient
      // field gives a nonzero result and is skipped, while a private final field gives 0 and goes
      // on.
      if((this.modifiers & field.getModifiers()) != 0) {
         return true;
      }

      if(this.version != -1.0D && !this.isVersionInRange(field.getAnnotation(Since.class), field.getAnnotation(Until.class))) {
         return true;
      }

      if(field.isSynthetic()) {
         return true;
      }

      if(this.requireExpose) {
         JsonField annotation = field.getAnnotation(JsonField.class);
         // serialize chooses which JsonField flag applies; a field without the annotation is
         // skipped in both directions.
         if(annotation == null || (serialize ? !annotation.serialize() : !annotation.deserialize())) {
            return true;
         }
      }

      if(!this.serializeInnerClasses && this.isInnerClass(field.getType())) {
         return true;
      }

      // Judged by the field's declared type, not by the class that declares the field.
      if(this.isAnonymousOrLocalNonEnum(field.getType())) {
         return true;
      }

      List strategies;
      if(serialize) {
         strategies = this.serializationStrategies;
      } else {
         strategies = this.deserializationStrategies;
      }

      if(!strategies.isEmpty()) {
         new FieldAttributes(field);
         Iterator iterator = strategies.iterator();
         // a registered strategy ends in an exception
         if(iterator.hasNext()) {
            NullGuard.requireNull(iterator.next());
            throw null;
         }
      }

      return false;
   }

   public boolean shouldSkipType(Class type, boolean serialize) {
      boolean skip;
      if(this.isTypeExcluded(type) || this.matchesExclusionList(type, serialize)) {
         skip = true;
      } else {
         skip = false;
      }

      return skip;
   }

   public final boolean isAnonymousOrLocalNonEnum(Class type) {
      // Enum classes are exempt because an enum constant with a body is itself an anonymous class;
      // static classes are exempt too.
      return !Enum.class.isAssignableFrom(type) && !this.isStaticClass(type) && (type.isAnonymousClass() || type.isLocalClass());
   }

   public final boolean isInnerClass(Class type) {
      return type.isMemberClass() && !this.isStaticClass(type);
   }

   public final boolean isSinceVersionOk(Since since) {
      boolean ok;
      // A missing Since passes, as does one equal to version.
      if(since == null || !(since.value() > this.version)) {
         ok = true;
      } else {
         ok = false;
      }

      return ok;
   }

   public final boolean isStaticClass(Class type) {
      boolean isStatic;
      // 8 is the Modifier.STATIC bit from java.lang.reflect.
      if((type.getModifiers() & 8) != 0) {
         isStatic = true;
      } else {
         isStatic = false;
      }

      return isStatic;
   }

   public final boolean isTypeExcluded(Class type) {
      // Starts as excluded; only a type that passes the version range, the inner-class rule and
      // the anonymous or local test is set to false.
      boolean excluded = true;
      if(this.version != -1.0D && !this.isVersionInRange((Since)type.getAnnotation(Since.class), (Until)type.getAnnotation(Until.class))) {
         excluded = true;
      } else if(this.serializeInnerClasses || !this.isInnerClass(type)) {
         if(!this.isAnonymousOrLocalNonEnum(type)) {
            excluded = false;
         }
      }

      return excluded;
   }

   public final boolean isUntilVersionOk(Until until) {
      boolean ok;
      // A missing Until passes; one equal to version fails, so the range is since inclusive,
      // until exclusive.
      if(until == null || !(until.value() <= this.version)) {
         ok = true;
      } else {
         ok = false;
      }

      return ok;
   }

   public final boolean isVersionInRange(Since since, Until until) {
      boolean inRange;
      // With version 1.5, @Since(1.0) and @Until(2.0) pass, while @Since(2.0) or @Until(1.5) fail;
      // a missing annotation passes its half of the test.
      if(this.isSinceVersionOk(since) && this.isUntilVersionOk(until)) {
         inRange = true;
      } else {
         inRange = false;
      }

      return inRange;
   }

   public final boolean matchesExclusionList(Class type, boolean serialize) {
      List strategies;
      if(serialize) {
         strategies = this.serializationStrategies;
      } else {
         strategies = this.deserializationStrategies;
      }

      // Only reaches the return when the list for this direction is empty.
      Iterator iterator = strategies.iterator();
      // a registered strategy ends in an exception
      if(iterator.hasNext()) {
         NullGuard.requireNull(iterator.next());
         throw null;
      }

      return false;
   }
}
