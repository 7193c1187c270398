/*
 * A text span that applies a typeface loaded from an app asset to both text measuring and drawing.
 * Typefaces are cached by asset name in a static LRU cache that holds at most five and is shared
 * by every span.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

public class TypefaceSpan extends MetricAffectingSpan {
	public Typeface typeface;

	public static LruCache typefaceCache = new LruCache(5);

	public TypefaceSpan(Context context, String typefaceName) {
		typeface = (Typeface) typefaceCache.get(typefaceName);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getApplicationContext()
					.getAssets(), String.format("%s", typefaceName));
			typefaceCache.put(typefaceName, typeface);
		}
	}

	@Override
	public void updateMeasureState(TextPaint p) {
		p.setTypeface(typeface);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setTypeface(typeface);
	}
}
