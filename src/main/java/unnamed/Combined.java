package unnamed;

/**
 * Adds no members of its own; it joins CoroutineScopeMarker and Describable into one type.
 */
public interface Combined extends CoroutineScopeMarker, Describable {
}
