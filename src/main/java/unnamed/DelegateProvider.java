/*
 * Exposes the SupportSQLiteOpenHelper an implementer holds as its delegate.
 */
package unnamed;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public interface DelegateProvider {

    SupportSQLiteOpenHelper getDelegate();

}
