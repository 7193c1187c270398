package unnamed;

import java.util.List;

/**
 * A NamedItemGroup that holds its name and items as given.
 */
final class SimpleNamedItemGroup extends NamedItemGroup {
    private final String name;
    private final List items;

    SimpleNamedItemGroup(String name, List items) {
        this.name = name;
        this.items = items;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List getItems() {
        return items;
    }
}
