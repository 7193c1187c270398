/*
 * Reads a Configuration's locales as a LocaleListCompat. On API 24 and newer it wraps the full
 * LocaleList. On older releases it builds a one-item list from the single locale field. The nested
 * class keeps the API 24 call apart from the version check.
 */
package unnamed;

import android.content.res.Configuration;
import androidx.core.os.LocaleListCompat;
import android.os.Build;
import android.os.LocaleList;

public abstract class ConfigurationCompat {
   public static LocaleListCompat forConfiguration(Configuration configuration) {
      return Build.VERSION.SDK_INT >= 24?LocaleListCompat.wrap(ConfigurationCompat.ConfigurationApi24.getLocales(configuration)):LocaleListCompat.create(configuration.locale);
   }

   public abstract static class ConfigurationApi24 {
      public static LocaleList getLocales(Configuration configuration) {
         return configuration.getLocales();
      }
   }
}
