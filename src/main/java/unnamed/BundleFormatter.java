package unnamed;

import android.os.Bundle;

/**
 * Names log tags and writes a bundle's extras out for log lines.
 */
public final class BundleFormatter {
    public static final BundleFormatter INSTANCE = new BundleFormatter();

    public static String tagOf(Class<?> clazz) {
        return AppUtils.getClassName(clazz);
    }

    public static String format(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }
}
