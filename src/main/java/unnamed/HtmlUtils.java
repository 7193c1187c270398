package unnamed;

import android.text.Html;
import android.text.Spanned;

/**
 * Turns the small HTML snippets of feed and note texts into styled text.
 */
public final class HtmlUtils {

    private HtmlUtils() {
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }
}
