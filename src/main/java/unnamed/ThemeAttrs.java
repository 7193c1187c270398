package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/**
 * Theme attribute lookups.
 */
final class ThemeAttrs {
    private ThemeAttrs() {
    }

    /** The attribute's value in the context's theme, or null when the theme doesn't set it. */
    static TypedValue resolve(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value : null;
    }

    static boolean resolveBoolean(Context context, int attr, boolean defaultValue) {
        TypedValue value = resolve(context, attr);
        return value != null && value.type == TypedValue.TYPE_INT_BOOLEAN ? value.data != 0 : defaultValue;
    }

    /** As resolveByName, for the view's context, named after the view's class. */
    static TypedValue resolveForView(View view, int attr) {
        return resolveByName(view.getContext(), attr, view.getClass().getCanonicalName());
    }

    /** The attribute's value, or IllegalArgumentException naming the component that needs it. */
    static TypedValue resolveByName(Context context, int attr, String name) {
        TypedValue value = resolve(context, attr);
        if (value == null) {
            throw new IllegalArgumentException(String.format(
                    "%1$s requires a value for the %2$s attribute to be set in your app theme.",
                    name, context.getResources().getResourceName(attr)));
        }
        return value;
    }
}
