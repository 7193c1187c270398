/*
 * Adapter that stores a List as an int count followed by each element, written and read through
 * the stream's value methods. readElement registers the new list with the stream before reading
 * any element. writeElement carries the config returned for one element over to the next element
 * when both have the same class.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListSerializer extends AbstractAdapter {

    @Override
    public Object readElement(final Class type, final ValueWriter stream, final InstantiatorConfig config, final InstantiatorConfig.Session session, final int containerSize) {

        try {
            int size = stream.readInt();
            List result = new ArrayList(size);
            // Registered while still empty, before any element is read.
            stream.registerObject(result, containerSize, config, session);
            for (int i = 0; i < size; i++) {
                result.add(stream.readValue(null));
            }
            return result;
        } catch (Throwable e) {
            ThrowableUtils.sneakyThrow(e);
        }
        return null;

    }

    @Override
    public void writeElement(final ValueReader stream, final Object item, final InstantiatorConfig adapter, final InstantiatorConfig.Session session, final int containerSize) throws IOException {

        // The cast requires an ArrayList, so any other List implementation fails here with
        // ClassCastException.
        ArrayList<Object> list = (ArrayList<Object>) item;
        int size = list.size();
        stream.writeInt(size);

        InstantiatorConfig currentConfig = null;
        Class currentClass = null;

        // loop through each object and save
        for (int i = 0; i < size; i++) {
            Object element = list.get(i);
            if (element != null) {

                // drop the cached class info when the element class changes
                if (element.getClass() != currentClass) {
                    currentConfig = null;
                }
                currentConfig = stream.writeValue(element, currentConfig, null);
                currentClass = element.getClass();
            } else {
                // A null element passes no config and leaves currentClass and currentConfig
                // unchanged, so for [s1, null, s2] the config from s1 is still reused for s2.
                stream.writeValue(element, null, null);
            }
        }
    }

}
