/*
 * Holder of a name and an untyped item list, built through TagsBuilder; DEFAULT has an empty name
 * and an empty list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Tags {

    public static final Tags DEFAULT = builder().build();

    public final String name;
    public final List items;

    public static TagsBuilder builder() {
        return new TagsBuilder();
    }

    public List getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public static final class TagsBuilder {

        public String name;
        public List items;

        public TagsBuilder() {
            this.name = "";
            this.items = new ArrayList<>();
        }

        public TagsBuilder setItems(List items) {
            this.items = items;
            return this;
        }

        public TagsBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public Tags build() {
            // unmodifiableList wraps the list rather than copying it, so later changes to the
            // builder's list still show through the built Tags.
            return new Tags(name, Collections.unmodifiableList(items));
        }
    }

    /**
     * The public constructor stores the list as given, without the read-only wrapper that build
     * adds.
     */
    public Tags(String name, List items) {
        this.name = name;
        this.items = items;
    }
}
