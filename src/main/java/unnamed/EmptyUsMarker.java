/*
 * Implements UsMarker without declaring any members of its own.
 */
package unnamed;

public class EmptyUsMarker implements UsMarker {
}
