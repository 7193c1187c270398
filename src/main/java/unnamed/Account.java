package unnamed;

/**
 * The owner of a component snapshot; it holds nothing of its own.
 */
public class Account {
}
