/*
 * Sorts log file names into two archive kinds and gives each its zip name suffix. Both kinds need
 * a ".log" ending and reject null; a name containing "_LOG" counts as DEVICE, any other as APP.
 */
package unnamed;

import kotlin.text.StringsKt;

public enum LogArchiveType {
   APP {
      @Override
      public boolean matches(String fileName) {
         // Checks are case-sensitive: "app.log" matches here, while "a_LOG.log" and "app.LOG" do
         // not.
         return fileName != null && StringsKt.endsWith(fileName, ".log", false) && !StringsKt.contains(fileName, "_LOG", false);
      }

      @Override
      public String getSuffix() {
         return "_clubtrack.zip";
      }
   },
   DEVICE {
      @Override
      public boolean matches(String fileName) {
         return fileName != null && StringsKt.endsWith(fileName, ".log", false) && StringsKt.contains(fileName, "_LOG", false);
      }

      @Override
      public String getSuffix() {
         return "_device.zip";
      }
   };

   public abstract boolean matches(String fileName);

   public abstract String getSuffix();
}
