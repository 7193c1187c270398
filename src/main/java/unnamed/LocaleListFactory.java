/*
 * Wraps the given Locale array in an Android LocaleList through its constructor.
 */
package unnamed;

import android.os.LocaleList;

import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public abstract class LocaleListFactory {

    public static LocaleList toLocaleList(final Locale[] locales) {
        return new LocaleList(locales);
    }
}
