package unnamed;

/**
 * Implementations decide which objects pass, including how null is treated.
 */
public interface ObjectFilter {

	/**
	 * Returns true if o satisfies a condition
	 */
	public abstract boolean matches(Object o);

}
