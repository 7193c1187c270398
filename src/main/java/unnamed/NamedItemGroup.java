/*
 * Abstract name-plus-items pair; the factory returns a SimpleNamedItemGroup holding the given name
 * and list.
 */
package unnamed;

import java.util.List;

public abstract class NamedItemGroup {

    public static NamedItemGroup of(String name, List items){
        return new SimpleNamedItemGroup(name, items);
    }

    public abstract String getName();
    public abstract List getItems();
}
