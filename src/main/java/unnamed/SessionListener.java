/*
 * Declares no members beyond those inherited from ValueProvider.
 */
package unnamed;

public interface SessionListener extends ValueProvider {}
