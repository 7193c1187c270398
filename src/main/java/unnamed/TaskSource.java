/*
 * Supplies Play services Tasks, one per request and one from getId.
 */
package unnamed;

import com.google.android.gms.tasks.Task;

public interface TaskSource {
    Task requestTask(boolean refresh);

    Task getId();
}
