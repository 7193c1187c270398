package unnamed;

/**
 * Holds methods and gives the code position of each by index.
 */
public interface MethodOwner {
    int getMethod(int index);
}
