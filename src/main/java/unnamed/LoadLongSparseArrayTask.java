/*
 * Background task for CallbackTask that copies every entry ObjectCache loads into a new
 * MyLongSparseArray and returns that array.
 */
package unnamed;

import org.melriria.game.data.model.object.MyLongSparseArray;

public final class LoadLongSparseArrayTask extends CallbackTask {

    public LoadLongSparseArrayTask(DataCallback listener, String taskName) {
        super(listener, taskName);
        Preconditions4.checkNotNullParameter(listener, "listener");
        Preconditions4.checkNotNullParameter(taskName, "taskName");
    }

    @Override
    public MyLongSparseArray doInBackground(Object... params) {
        Preconditions4.checkNotNullParameter(params, "params");

        // A null or empty cache result gives an empty array, never null; params is checked but not
        // read.
        final MyLongSparseArray remote = ObjectCache.loadLongSparseArrayAll();
        final MyLongSparseArray local = new MyLongSparseArray();
        if (remote != null && !remote.isEmpty()) {
            local.addAll(remote);
        }
        return local;
    }
}
