/*
 * Adapter that stores a Date as a single long of epoch milliseconds and rebuilds the Date from it.
 */
package unnamed;

import java.util.Date;

public class DateAdapter extends AbstractAdapter {
    @Override
    public boolean isOptional() {
        return true;
    }

    @Override
    public Object read(Class cls, ValueWriter valueWriter, InstantiatorConfig instantiatorConfig, InstantiatorConfig.Session session, int position) {
        // Reads exactly one long, matching write, so a Date with time 1000 round-trips to new
        // Date(1000).
        return new Date(valueWriter.readLong());
    }

    @Override
    public void write(ValueReader valueReader, Object date, InstantiatorConfig instantiatorConfig, InstantiatorConfig.Session session, int position) {
        // The unchecked cast throws ClassCastException for a non-Date value and
        // NullPointerException for null.
        valueReader.writeLong(((Date) date).getTime());
    }
}
