package unnamed;

/**
 * A name declared in a ScopedMap; it holds nothing of its own.
 */
public class ScopeEntry {
}
