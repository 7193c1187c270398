package unnamed;

/**
 * An activity result contract (an ActivityResultContract under the name its copies use).
 */
public abstract class SingleResultContract extends ActivityResultContract {
}
