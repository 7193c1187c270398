/*
 * Holds a list of items, with factories for a list-backed instance and for a JSON encoder built
 * with ItemSourceEncoder.CONFIG that leaves out null values.
 */
package unnamed;

import java.util.List;

public abstract class ItemSource {
    public abstract List getItems();

    public static DataEncoder createDefault() {
        return new JsonDataEncoderBuilder().configureWith(ItemSourceEncoder.CONFIG).ignoreNullValues(true).build();
    }

    public static ItemSource fromList(List list) {
        return new ItemSourceImpl(list);
    }
}
