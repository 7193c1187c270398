/*
 * Wraps the given text in a SpannableString and lays styles over all of it. Each styling call adds
 * one span and returns the same object, so calls can be chained. Through CharSequence the builder
 * reads as the styled text itself, and the build and string accessors return that same
 * SpannableString or its plain characters.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import androidx.core.content.ContextCompat;

/** Styles a whole text for a dialog or a label (bold, the app's face, a colour); it reads as the styled text. */
public class ClubNameFormatter implements CharSequence {

    private final Context context;
    private final SpannableString text;

    public ClubNameFormatter(Context context, CharSequence text) {
        this.context = context;
        // A null text becomes empty, so length, spans and accessors then work on zero characters
        // instead of failing.
        this.text = new SpannableString(text == null ? "" : text);
    }

    private ClubNameFormatter span(Object span) {
        // Each call adds a new span and keeps the old ones, so calling bold() twice stacks two
        // bold spans.
        text.setSpan(span, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return this;
    }

    public ClubNameFormatter bold() {
        return span(new StyleSpan(Typeface.BOLD));
    }

    public ClubNameFormatter emphasize() {
        return bold();
    }

    public ClubNameFormatter emphasized() {
        return bold();
    }

    /** The app's medium face. */
    public ClubNameFormatter styled() {
        return span(new TypefaceSpan("sans-serif-medium"));
    }

    public ClubNameFormatter setColor(int colorRes) {
        // The colour resource is resolved against the stored context now, when this is called.
        return span(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)));
    }

    public ClubNameFormatter format() {
        return this;
    }

    public Spanned build() {
        // This is the live SpannableString, so spans added later also show in a text already
        // returned.
        return text;
    }

    public Spanned buildSpanned() {
        return text;
    }

    public String asString() {
        return text.toString();
    }

    public CharSequence toText() {
        return text;
    }

    public String buildString() {
        return text.toString();
    }

    public String getString() {
        return text.toString();
    }

    @Override
    public int length() {
        return text.length();
    }

    @Override
    public char charAt(int index) {
        return text.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return text.subSequence(start, end);
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
