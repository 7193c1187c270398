package unnamed;

import android.graphics.Typeface;

/**
 * Font callback that forwards the loaded typeface to {@link #callback}
 * unless it has been cancelled; on failure the fallback {@link #typeface} is used.
 */
public final class CancellableFontCallback extends FontFetchCallback {

    public final Typeface typeface;
    public final FontCallback callback;
    public boolean cancelled;

    public CancellableFontCallback(FontCallback callback, Typeface typeface) {
        this.typeface = typeface;
        this.callback = callback;
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        // On failure the typeface given at construction is delivered instead, so the callback
        // still runs unless cancelled.
        applyTypeface(typeface);
    }

    @Override
    public void onFontRetrieved(Typeface font, boolean fontChanged) {
        applyTypeface(font);
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * After cancel(), both the retrieved font and the failure fallback are dropped, and the
     * callback is not invoked.
     */
    public final void applyTypeface(Typeface typeface) {
        if (!cancelled) {
            callback.onTypefaceLoaded(typeface);
        }
    }

    /**
     * Font callback
     */
    public interface FontCallback {

        /**
         * Action when font is loaded
         * 
         * @param typeface {@link Typeface}
         */
        void onTypefaceLoaded(Typeface typeface);
    }

}
