package unnamed;

/**
 * The context a bytecode view is read in; it holds nothing of its own.
 */
public class ClassFileContext {
}
