package unnamed;

/**
 * Marker for functions of one argument; it declares nothing.
 */
public interface SingleArgFunction {
}
