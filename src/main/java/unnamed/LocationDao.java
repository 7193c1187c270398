package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class LocationDao implements LocationStore {

    public static final String TAG = AppUtils.makeLogTag(LocationDao.class);
    public static final Companion Companion = new Companion();
    /**
     * A single thread runs inserts, lookups and deletes one at a time, in the order they were
     * submitted.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The listener is called on the executor thread, not on the caller's thread.
     */
    public final void getLocationAsync(final long timestamp, final LocationListener listener) {
        executor.submit(() -> deliverLocation(listener, this, timestamp));
    }

    public static final void deliverLocation(final LocationListener listener, final LocationDao impl, final long timestamp) {
        listener.onLocation(impl.findClosestLocation(timestamp));
    }

    /**
     * Looks up by whole seconds, then picks the candidate closest in time. For example, 12345678
     * ms becomes the pattern "12345". Returns null when even the fully widened search finds
     * nothing.
     */
    public final LocationPoint findClosestLocation(final long locationTimestampMillisUTC) {
        List<LocationPoint> locations =
                queryWithFallback(Companion.toSeconds(locationTimestampMillisUTC));
        if (locations == null) {
            return null;
        }

        // A single candidate needs no comparison.
        if (locations.size() == 1) {
            return locations.get(locations.size() - 1);
        }

        // Starts from the last candidate. It stays the result when no other timestamp can be
        // parsed as closer.
        LocationPoint result = locations.get(locations.size() - 1);
        for (LocationPoint loc : locations) {
            try {
                if (Math.abs(Long.parseLong(loc.getTimestamp()) * 1000L - locationTimestampMillisUTC)
                        < Math.abs(Long.parseLong(result.getTimestamp()) * 1000L - locationTimestampMillisUTC)) {
                    result = loc;
                }
            } catch (NumberFormatException e) {
                // A timestamp that cannot be parsed is logged and skipped, and the search
                // continues.
                Logger4.warn(TAG, "Handled - recursiveGetLocation:" + e, e);
            }
        }

        return result;

    }

    public final void insertLocations(final LocationPoint... locations) {
        executor.submit(() -> submitLocations(this, locations));
    }

    public static final void submitLocations(final LocationDao impl,
            final LocationPoint[] locations) {
        // The copy is made on the executor thread when the task runs, not when insertLocations is
        // called.
        impl.insert(Arrays.copyOf(locations, locations.length));
    }

    public abstract List<LocationPoint> queryLocations(final String timestampPattern);

    /**
     * Looks up locations matching the given timestamp pattern. When nothing matches, the last
     * character that is not yet a wildcard is replaced with '%' and the lookup is repeated, so
     * the match gets coarser on each step. Returns null once even the all-wildcard pattern
     * finds nothing.
     */
    public final List<LocationPoint> queryWithFallback(final String timestampPattern) {
        // Example of the widening: "12345" becomes "1234%", then "123%%", and so on down to
        // "%%%%%". If that still matches nothing, the result is null.
        List<LocationPoint> result = queryLocations(timestampPattern);
        //we found something so short-circuit, we are done!
        if (!result.isEmpty()) {
            return result;
        }
        //wildcard character
        final int MATCH = '%';
        final int INVALID = -1;
        //default is last char, if there is no match
        int idx = timestampPattern.indexOf(MATCH);
        if (idx != INVALID) {
            //the whole pattern is already a wildcard without a result, stop searching
            if (idx == 0) {
                return null;
            }
        } else {
            idx = timestampPattern.length();
        }
        //need a new string
        final char[] clone = timestampPattern.toCharArray();
        //get our index of where to put our match char, by length, minus 1 since indexing is lead by
        //zero
        clone[idx - 1] = MATCH;
        final String queryAdjusted = new String(clone);
        //brute force keep trying with less match specific query
        return queryWithFallback(queryAdjusted);
    }

    public abstract void deleteAll();

    public final void deleteAllAsync() {
        executor.submit(() -> runDeleteAll(this));
    }

    public static final void runDeleteAll(final LocationDao dao) {
        dao.deleteAll();
    }

    public interface LocationListener {

        void onLocation(final LocationPoint loc);
    }

    public static final class Companion {

        public final String toSeconds(final long timestampMillisUTC) {
            // Integer division truncates, so 1999 ms gives "1".
            return String.valueOf(timestampMillisUTC / 1000L);
        }
    }
}
