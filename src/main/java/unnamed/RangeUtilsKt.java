/*
 * Integer helpers that find the last value a stepped progression reaches, using a modulo that
 * never returns a negative.
 */
package unnamed;

public abstract class RangeUtilsKt
{
	public static final int differenceModulo(int a, int b, int c) {
		return positiveMod(positiveMod(a, c) - positiveMod(b, c), c);
	}

	public static final int positiveMod(int a, int b) {
		int mod = a % b;
		return mod >= 0 ? mod : mod + b;
	}

	public static final int lastProgressionValue(int a, int b, int c) {
		if(c > 0)
		{
			// Example: a=0, b=10, c=3 gives 10 - 1 = 9.
			return a >= b ? b : b - differenceModulo(b, a, c);
		}
		else if(c < 0)
		{
			return a <= b ? b : b + differenceModulo(a, b, -c);
		}
		else
		{
			throw new IllegalArgumentException("Step is zero.");
		}

	}
}
