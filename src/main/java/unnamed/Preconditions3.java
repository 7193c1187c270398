/*
 * Throws IndexOutOfBoundsException when toIndex exceeds length; equal values such as (5, 5) pass.
 */
package unnamed;

public abstract class Preconditions3
{
	public static final void checkToIndex(int toIndex, int length)
	{
		if(toIndex > length)
		{
			throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + length + ").");
		}
	}
}
