/*
 * Value source that also exposes a Setter, which is both a property setter and a single-argument
 * function.
 */
package unnamed;

public interface HasSetter extends ValueSource, Source {
    Setter getSetter();

    public interface Setter extends PropertySetter, SingleArgFunction {
    }
}
