package unnamed;

/**
 * A handle that can be disposed (e).
 */
public interface bx0 {
    void e();
}
