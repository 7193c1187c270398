package unnamed;

import com.torririo.amtlib.AMTJNI;

/**
 * Gender values backed by native constants
 */
public final class Gender {
  /**
   * The enum values
   */
	public static final Gender MALE = new Gender("MALE", AMTJNI.MALE_get());
	public static final Gender FEMALE = new Gender("FEMALE", AMTJNI.FEMALE_get());

	
  /**
   * The value used in C
   */
	public final int value; 
	public final String label;

	public Gender(String enumLabel, int enumValue) {
		this.label = enumLabel;
		this.value = enumValue;
		// Each construction sets nextOrdinal one past the value of the instance being built.
		nextOrdinal = enumValue + 1;
	}

	/**
	  * Get the enum by C value
	  * @param idx the enum index
	  */
	public static Gender fromValue(int idx) {
		// VALUES is initialized after MALE and FEMALE in textual order, so both entries are set
		// here. A value equal to its index hits directly; otherwise a linear scan runs, and
		// unknown values throw.
		if(idx < VALUES.length && idx >= 0 && VALUES[idx].value == idx) {
			return VALUES[idx];
		} 

		for(int i = 0; i < VALUES.length; ++i) {
			if(VALUES[i].value == idx)
				return VALUES[i];
		}
		
		throw new IllegalArgumentException("No enum " + Gender.class + " with value " + idx);
	}

	/**
	  * Get the C value
	  */
	public final int getValue() { return value; }

	/**
	  * The enum values for iterating
	  */
	public static Gender[] VALUES = { MALE, FEMALE};
	
	/**
	  * Get the next Ordinal for java side
	  */
	public static int nextOrdinal = FEMALE.value + 1;
	
	@Override
	public String toString() { 
		return label; 
	} 
};
