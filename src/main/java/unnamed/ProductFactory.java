/*
 * Static factory that returns a new Product on each call to create.
 */
package unnamed;

public abstract class ProductFactory {

    public static Product create() {
        return new Product();
    }
}
