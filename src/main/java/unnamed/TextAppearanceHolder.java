package unnamed;

import android.content.Context;

import com.google.android.material.resources.TextAppearance;

/**
 * A text appearance style read from its resource, on Material's TextAppearance.
 */
public class TextAppearanceHolder extends TextAppearance {
    public TextAppearanceHolder(Context context, int id) {
        super(context, id);
    }
}
