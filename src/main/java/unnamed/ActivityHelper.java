/*
 * Holds a DataDroidActivity and calls the subclass's onReady hook through runIfReady, but only
 * once a presenter has been assigned.
 */
package unnamed;

import org.melriria.game.ui.DataDroidActivity;

public abstract class ActivityHelper {

  public final DataDroidActivity activity;
  public DialogBuilder presenter;


  public ActivityHelper(DataDroidActivity activity) {
    this.activity = activity;
  }

  public abstract void onReady();

  public final void runIfReady() {
    if (presenter == null)
      return;
    onReady();
  }
}
