/*
 * Implements Android's Parcelable by reflection, so subclasses only declare fields and a CREATOR.
 * writeToParcel walks the runtime class and then each superclass up to, but not including, this
 * class, and writeClassFields emits every non-static, non-transient declared field. On the other
 * side, readFromParcel creates an instance through the no-argument constructor and replays the
 * same walk with readClassFields. Both sides must visit classes and fields in the same order,
 * because the parcel holds no field names, only values, presence bytes and type ids. Failures on a
 * single field are logged and skipped, not thrown.
 */
package org.melriria.game.data.model;

import unnamed.Logger4;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;

import unnamed.JsonUtils;
import unnamed.AppUtils;

public abstract class LazyParcelable implements Parcelable
{
	private static final String TAG = AppUtils.getClassName(LazyParcelable.class);

	/**
	 * Gates the diagnostic logging in the read and write paths; it starts false and nothing in
	 * this class changes it.
	 */
	private static boolean DEBUG = false;

	/**
	 * The ordinal of one of these constants is written as an int before a non-primitive value that
	 * is neither a String nor a Double. The reader maps it back with values()[ordinal], so writer
	 * and reader must share this constant order.
	 */
	public enum Interfaces
	{
		PARCELABLE,
		SERIALIZABLE,
		DATE,
		NONE
	}


	/**
	 * Subclasses need an accessible no-argument constructor, because readFromParcel instantiates
	 * through Class.newInstance and returns null when it cannot.
	 */
	public LazyParcelable()
	{
	}


	/**
	 * Reads one class's declared fields in getDeclaredFields order, mirroring writeClassFields
	 * branch for branch, so each field consumes exactly the bytes the writer produced for its
	 * type. Field types with no branch here consume nothing and keep their constructed value.
	 */
	private static <T> void readClassFields(T out, Class<?> cls, Parcel in)
	{
		for (Field f : cls.getDeclaredFields())
		{
			// Static and transient fields are skipped here and in writeClassFields, so neither
			// side reads or writes them.
			if (Modifier.isStatic(f.getModifiers()))
			{
				continue;
			}

			if (Modifier.isTransient(f.getModifiers()))
			{
				continue;
			}

			final Class<?> type = f.getType();
			// The previous accessibility is kept so it can be restored once the field has been
			// handled.
			boolean accessible = f.isAccessible();
			f.setAccessible(true);

			if (DEBUG)
			{
				new StringBuilder().append("readClassFields - filed:").append(f.getName()).append(", type:")
						.append(type.getName());
			}

			try
			{
				if (type.isArray())
				{
					// Arrays begin with a presence byte: 1 means contents follow, and any other
					// value sets the field to null.
					byte hasValue = in.readByte();
					if (hasValue == 1)
					{
						Class<?> arrayType = type.getComponentType();
						if (arrayType.isPrimitive())
						{
							if (arrayType.equals(Integer.TYPE))
							{
								f.set(out, in.createIntArray());
							}
							else if (arrayType.equals(Long.TYPE))
							{
								f.set(out, in.createLongArray());
							}
							else if (arrayType.equals(Float.TYPE))
							{
								f.set(out, in.createFloatArray());
							}
							else if (arrayType.equals(Double.TYPE))
							{
								f.set(out, in.createDoubleArray());
							}
						}
						else
						{
							// A Long[] travels as a primitive long[] and is boxed back here.
							if (Long.class.isAssignableFrom(arrayType))
							{
								f.set(out, AppUtils.boxLongs(in.createLongArray()));
							}
							else if (String.class.isAssignableFrom(arrayType))
							{
								f.set(out, in.createStringArray());
							}
							else
							{
								// look up the component type's CREATOR by reflection
								Parcelable.Creator<?> creator = (Parcelable.Creator<?>)arrayType.getField("CREATOR").get(arrayType);
								// The component type's public static CREATOR builds each element.
								// A type without one raises NoSuchFieldException, which is logged
								// and leaves the field unchanged.
								f.set(out, in.createTypedArray((Parcelable.Creator<?>)creator));
							}
						}
					}
					else
					{
						f.set(out, null);
					}
				}
				else
				{
					if (type.isPrimitive())
					{
						if (type.equals(Integer.TYPE))
						{
							f.setInt(out, in.readInt());
						}
						else if (type.equals(Long.TYPE))
						{
							f.setLong(out, in.readLong());
						}
						else if (type.equals(Float.TYPE))
						{
							f.setFloat(out, in.readFloat());
						}
						else if (type.equals(Double.TYPE))
						{
							f.setDouble(out, in.readDouble());
						}
						else if (type.equals(Boolean.TYPE))
						{
							// Booleans are stored as one byte, with 1 meaning true.
							f.setBoolean(out, in.readByte() == 1);
						}
					}
					else
					{
						// Non-primitive scalars also begin with a presence byte, and 0 maps to
						// null.
						byte hasValue = in.readByte();
						if (hasValue == 1)
						{
							// if value is from our closed set of types then use the type
							// directly thus avoiding complex reflections.
							if (type.equals(String.class))
							{
								f.set(out, in.readString());
							}
							else if (type.equals(Double.class))
							{
								// A Double is read as a raw double and autoboxed.
								f.set(out, in.readDouble());
							}
							else
							{
								// for other types, the stream holds a type id that tells
								// how the value was written.
								Interfaces interfaces = Interfaces.values()[in.readInt()];
								switch (interfaces)
								{
									case PARCELABLE:
										// The field type's class loader resolves the concrete
										// Parcelable class named by writeParcelable.
										f.set(out, in.readParcelable(type.getClassLoader()));
										break;

									case SERIALIZABLE:
										f.set(out, in.readSerializable());
										break;

									case DATE:
										// A DATE id is followed by the epoch milliseconds as a
										// long.
										f.set(out, new Date(in.readLong()));
										break;

									default:
										// NONE means the writer stored no value after the id, so
										// nothing more is read and the field keeps its constructed
										// value.
										Logger4.w(TAG, "readClassFields: NONE - filed:" + f.getName() + ", type:" +
												type.getName());
										break;
								}
							}
						}
						else
						{
							f.set(out, null);
						}
					}
				}
			}
			catch (IllegalAccessException | ClassCastException | NoSuchFieldException e)
			{
				// Reflection and cast errors are logged for this field only; the loop goes on to
				// the next field.
				Logger4.e(TAG, "Handled - readClassFields(" + f.getName() + "):" + e, e);
			}

			f.setAccessible(accessible);
		}
	}


	/**
	 * Creates the instance, then reads fields class by class, starting at the runtime class and
	 * climbing superclasses until LazyParcelable, which matches the order used by writeToParcel.
	 * For Message the loop runs once, because its superclass is LazyParcelable.
	 */
	private static <T> T readFromParcel(Parcel in, Class<T> clazz)
	{
		if (DEBUG)
		{
			Logger4.d(TAG, "readFromParcel");
		}

		T out = null;
		try
		{
			out = clazz.newInstance();
		}
		catch (InstantiationException e)
		{
			Logger4.e(TAG, "Handled - readFromParcel, subclass of LazyParcelable needs to have empty constructor: " + e, e);
			return null;
		}
		catch (IllegalAccessException e)
		{
			Logger4.e(TAG, "Handled - readFromParcel, subclass of LazyParcelable needs to have empty constructor: " + e, e);
			return null;
		}

		Class<?> cls = out.getClass();
		while (!LazyParcelable.class.equals(cls))
		{
			if (DEBUG)
			{
				new StringBuilder().append("readFromParcel - cls:").append(cls);
			}

			readClassFields(out, cls, in);

			cls = cls.getSuperclass();
		}

		return out;
	}


	/**
	 * Writes one class's declared fields in the layout readClassFields expects. Primitives are
	 * written raw, arrays and objects sit behind a presence byte, and other objects also carry a
	 * type id.
	 */
	private void writeClassFields(Class<?> cls, Parcel out, int flags)
	{
		for (Field f : cls.getDeclaredFields())
		{
			if (Modifier.isStatic(f.getModifiers()))
			{
				continue;
			}

			if (Modifier.isTransient(f.getModifiers()))
			{
				continue;
			}

			final Class<?> type = f.getType();
			boolean accessible = f.isAccessible();
			f.setAccessible(true);

			if (DEBUG)
			{
				new StringBuilder().append("writeClassFields - filed:").append(f.getName()).append(", type:")
						.append(type.getName());
			}

			try
			{
				if (type.isArray())
				{
					// A null array writes only the 0 presence byte.
					if (f.get(this) == null)
					{
						out.writeByte((byte)0);
					}
					else
					{
						out.writeByte((byte)1);
						Class<?> arrayType = type.getComponentType();
						if (arrayType.isPrimitive())
						{
							if (arrayType.equals(Integer.TYPE))
							{
								out.writeIntArray((int[])f.get(this));
							}
							else if (arrayType.equals(Long.TYPE))
							{
								out.writeLongArray((long[])f.get(this));
							}
							else if (arrayType.equals(Float.TYPE))
							{
								out.writeFloatArray((float[])f.get(this));
							}
							else if (arrayType.equals(Double.TYPE))
							{
								out.writeDoubleArray((double[])f.get(this));
							}
						}
						else
						{
							if (Long.class.isAssignableFrom(arrayType))
							{
								// A Long[] goes out as a long[] so the reader can box it back.
								out.writeLongArray(AppUtils.unboxLongs((Long[])f.get(this), 0));
							}
							else if (String.class.isAssignableFrom(arrayType))
							{
								out.writeStringArray((String[])f.get(this));
							}
							else if (Parcelable.class.isAssignableFrom(arrayType))
							{
								// The element class is not written; the reader supplies it through
								// the component type's CREATOR.
								out.writeTypedArray((Parcelable[])f.get(this), flags);
							}
						}
					}
				}
				else
				{
					if (type.isPrimitive())
					{
						if (type.equals(Integer.TYPE))
						{
							out.writeInt(f.getInt(this));
						}
						else if (type.equals(Long.TYPE))
						{
							out.writeLong(f.getLong(this));
						}
						else if (type.equals(Float.TYPE))
						{
							out.writeFloat(f.getFloat(this));
						}
						else if (type.equals(Double.TYPE))
						{
							out.writeDouble(f.getDouble(this));
						}
						else if (type.equals(Boolean.TYPE))
						{
							// Booleans become a single byte of 1 or 0.
							out.writeByte((byte)(f.getBoolean(this) ? 1 : 0));
						}
					}
					else
					{
						if (f.get(this) == null)
						{
							out.writeByte((byte)0);
						}
						else
						{
							out.writeByte((byte)1);

							// if value is from our closed set of types then use the type
							// directly thus avoiding complex reflections.
							if (type.equals(String.class))
							{
								out.writeString((String)f.get(this));
							}
							else if (type.equals(Double.class))
							{
								out.writeDouble((Double)f.get(this));
							}
							else
							{
								// for other types, store a type id in the stream so the
								// reader knows how the value was written.
								Interfaces interfaces = Interfaces.NONE;
								// Parcelable is tested first, so a type that implements both
								// Parcelable and Serializable is written as Parcelable.
								if (Parcelable.class.isAssignableFrom(type))
								{
									interfaces = Interfaces.PARCELABLE;
								}
								else if (Serializable.class.isAssignableFrom(type))
								{
									interfaces = Interfaces.SERIALIZABLE;
								}
								else if (type.equals(Date.class))
								{
									interfaces = Interfaces.DATE;
								}
								// The id goes before the value so the reader can choose the
								// matching read call.
								out.writeInt(interfaces.ordinal());

								switch (interfaces)
								{
									case PARCELABLE:
										out.writeParcelable((Parcelable)f.get(this), flags);
										break;

									case SERIALIZABLE:
										out.writeSerializable((Serializable)f.get(this));
										break;

									case DATE:
										out.writeLong(((Date)f.get(this)).getTime());
										break;

									default:
										// For NONE, only the presence byte and the id are written;
										// the value itself is dropped and a warning is logged.
										Logger4.w(TAG, "writeClassFields: NONE - Needs to implement Parcelable " +
												"or Serializable. field:" + f.getName() + ", cls:" +
												type.getName());
										break;
								}
							}
						}
					}
				}
			}
			catch (IllegalAccessException e)
			{
				Logger4.e(TAG, "Handled - writeToParcel(" + f.getName() + "):" + e, e);
			}

			f.setAccessible(accessible);
		}
	}


	/**
	 * Walks from the runtime class up to LazyParcelable, writing each class's fields. Subclass
	 * fields come before superclass fields, the same order in which readFromParcel reads them.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		if (DEBUG)
		{
			Logger4.d(TAG, "writeToParcel");
		}

		Class<?> cls = getClass();
		while (!LazyParcelable.class.equals(cls))
		{
			if (DEBUG)
			{
				new StringBuilder().append("writeToParcel - cls:").append(cls.getName());
			}

			writeClassFields(cls, out, flags);

			cls = cls.getSuperclass();
		}
	}


	/**
	 * Generic Parcelable.Creator for subclasses. Each subclass exposes one as its static CREATOR,
	 * built with its own class, as MarketingCampaign and Message do.
	 */
	public static class Creator<T> implements Parcelable.Creator<T>
	{
		final private Class<? extends T> type;


		public Creator(Class<? extends T> clazz)
		{
			this.type = clazz;
		}


		@Override
		public T createFromParcel(Parcel in)
		{
			// Delegates to readFromParcel, which returns null if the class cannot be instantiated.
			return readFromParcel(in, type);
		}


		@SuppressWarnings("unchecked")
		@Override
		public T[] newArray(int size)
		{
			// Array.newInstance gives an array whose runtime component type is the subclass, so
			// the unchecked cast to T[] holds.
			T[] t = (T[])Array.newInstance(type, size);
			return t;
		}
	}


	@Override
	public String toString()
	{
		// Renders the object as JSON through JsonUtils.
		return JsonUtils.toJson(this);
	}


	@Override
	public int describeContents()
	{
		// Returns 0, so no special contents such as file descriptors are declared.
		return 0;
	}


}
