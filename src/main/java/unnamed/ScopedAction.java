/*
 * Base for an action tagged with fixed kind and index values, run against a SupportSQLiteDatabase.
 */
package unnamed;

import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class ScopedAction {

  public final int kind;
  public final int index;

  public ScopedAction(int kind, int index) {
    this.kind = kind;
    this.index = index;
  }

  public abstract void execute(SupportSQLiteDatabase statement);
}
