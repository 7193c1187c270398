package unnamed;

/**
 * The state handed to a RoundEventListener on enter and exit; it holds nothing of its own.
 */
public class GameState {
}
