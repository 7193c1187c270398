/*
 * One-method contract that turns a list of any element type into a Result.
 */
package unnamed;

import java.util.List;

public interface ListConverter {
    Result convert(List<?> list);
}
