/*
 * Returns the app's no-backup files directory, checking with Preconditions4 that the context and
 * the returned directory are not null.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public final class NoBackupStorage {
   public static final NoBackupStorage INSTANCE = new NoBackupStorage();

   public static final File getNoBackupDir(Context context) {
      Preconditions4.checkNotNullParameter(context, "context");
      File noBackupFilesDir = context.getNoBackupFilesDir();
      Preconditions4.checkNotNullExpressionValue(noBackupFilesDir, "context.noBackupFilesDir");
      return noBackupFilesDir;
   }
}
