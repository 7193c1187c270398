/*
 * Lists the commands; all() builds a fresh array of the seven constants, in declaration order, on
 * each call.
 */
package unnamed;

/**
 * The known commands.
 */
public enum WearCommand {
	ADD_PENALTY, NEXT_HOLE, JUMP_HOLE, TAG_SHOT, END_ROUND, UPDATE_DATA, UPDATE_LOCATION;

	public static final WearCommand[] all() {
		return new WearCommand[] {
			ADD_PENALTY, NEXT_HOLE, JUMP_HOLE, TAG_SHOT, END_ROUND, UPDATE_DATA, UPDATE_LOCATION
		};
	}
}
