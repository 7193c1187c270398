/*
 * Enum with three constants: ON, OFF and NA.
 */
package unnamed;

public enum ToggleState {
	ON,
	OFF,
	NA;

}
