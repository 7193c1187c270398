/*
 * Singleton that returns the support URL string resource for a given context, passing both the
 * context and the fetched string to Preconditions4 checks first.
 */
package unnamed;

import android.content.Context;

import org.melriria.game.R;

public final class SupportUrlProvider {

    public static final SupportUrlProvider INSTANCE = new SupportUrlProvider();

    public String getSupportUrl(Context context) {
        Preconditions4.checkNotNullParameter(context, "context");
        String url = context.getString(R.string.url_game_golf_support);
        Preconditions4.checkNotNullExpressionValue(url, "context.getString(R.string.url_game_golf_support)");
        return url;
    }
}
