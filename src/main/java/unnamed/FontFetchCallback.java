package unnamed;

import android.graphics.Typeface;

/**
 * Told the outcome of a font request.
 */
public abstract class FontFetchCallback {
    public abstract void onFontRetrievalFailed(int reason);

    public abstract void onFontRetrieved(Typeface font, boolean fontChanged);
}
