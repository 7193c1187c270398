package unnamed;

/**
 * Adds no members of its own; it joins i90 and Describable into one type.
 */
public interface Combined extends i90, Describable {
}
