/*
 * Wraps an Error, keeping it as cause and its text as message.
 */
package unnamed;

public class WrappedError extends Error {
	private String className;

	public WrappedError(String className, Error e) {
		super(e.toString(), e);
		this.className = className;
	}
}
