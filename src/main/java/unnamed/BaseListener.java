/*
 * Declares a marker type that adds nothing beyond Callback.
 */
package unnamed;

public interface BaseListener extends Callback {

}
