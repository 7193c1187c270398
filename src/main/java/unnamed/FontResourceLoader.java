package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Loads {@link Typeface}s from font resources and font providers and caches them.
 */
public abstract class FontResourceLoader {

    /**
     * Holds up to 16 entries, keyed by the string from build().
     */
    public static final TypefaceCache sTypefaceCache;
    public static TypefaceLoader sProvider;

    /**
     * Forwards fetch results to an optional FontCallback. With a null callback the result is
     * dropped.
     */
    public static class FontCallbackAdapter extends FontFetcher.FetchCallback {

        public FontResources.FontCallback mCallback;

        public FontCallbackAdapter(@Nullable FontResources.FontCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onSuccess(@NonNull Typeface typeface) {
            if (mCallback != null) {
                mCallback.onFontRetrieved(typeface);
            }
        }

        @Override
        public void onFailed(int reason) {
            if (mCallback != null) {
                mCallback.onFontRetrievalFailed(reason);
            }
        }
    }

    static {
        // The provider is chosen once per process from the SDK level. The API 24 implementation is
        // used only if isUsable() reports true; otherwise the base implementation is used.
        if (Build.VERSION.SDK_INT >= 29) {
            sProvider = new CustomFontProvider();
        } else if (Build.VERSION.SDK_INT >= 28) {
            sProvider = new TypefaceCompatFamilyImpl();
        } else if (Build.VERSION.SDK_INT >= 26) {
            sProvider = new TypefaceCompatApi26Impl();
        } else if (Build.VERSION.SDK_INT >= 24
                && TypefaceCompatApi24Impl.isUsable()) {
            sProvider = new TypefaceCompatApi24Impl();
        } else {
            sProvider = new TypefaceCompatBaseImpl();
        }

        sTypefaceCache = new TypefaceCache(16);
    }

    /**
     * Creates a Typeface based on the given one with the requested style.
     */
    public static Typeface createStyled(@NonNull Context context, Typeface original, int style) {
        // The context is checked but not otherwise used.
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        return Typeface.create(original, style);
    }

    /**
     * Creates the typeface for the given entry. If a fontCallback is provided, it is notified
     * of the result. Successfully created typefaces are cached.
     *
     * @param context the context
     * @param providerInfo font provider query or font family files entry
     * @param resources resources to load the font from
     * @param id the resource id of the font
     * @param filePath the path of the font resource
     * @param cookie value used as part of the cache key
     * @param style requested typeface style.
     * @param fontCallback callback to get results.
     * @param handler the handler for the callback.
     * @param isRequestFromLayoutInflator true if this request is from layout inflation; then the
     *                                    entry's fallback behavior and timeout are used.
     * @return Typeface if it could be created synchronously. Returns null otherwise.
     */
    @Nullable
    public static Typeface fetchFont(@NonNull Context context, @Nullable FontResourceParser.ProviderResult providerInfo,
            @NonNull Resources resources, int id, String filePath, int cookie, int style,
            @Nullable FontResources.FontCallback fontCallback, @Nullable Handler handler,
            boolean isRequestFromLayoutInflator) {
        Typeface typeface;
        // Family results first try a system font with that family name. Anything else, including a
        // null providerInfo, is cast to ResourceResult.
        if (providerInfo instanceof FontResourceParser.FamilyResult) {
            FontResourceParser.FamilyResult familyResult = (FontResourceParser.FamilyResult) providerInfo;
            // Check for a system typeface with the family name.
            typeface = createFromName(familyResult.getFamilyName());
            if (typeface != null) {
                if (fontCallback != null) {
                    fontCallback.callbackSuccessAsync(typeface, handler);
                }
                return typeface;
            }
            // Inflation requests block only when the fallback behavior is 0. Other requests block
            // only when there is no callback to receive an async result.
            boolean isBlockingFetch = isRequestFromLayoutInflator
                    ? familyResult.getFallbackBehavior() == 0
                    : (fontCallback == null);
            // Requests that do not come from inflation pass -1 as the timeout.
            int timeout = isRequestFromLayoutInflator ? familyResult.getTimeout()
                    : -1;
            Handler newHandler = FontResources.FontCallback.getHandler(handler);
            FontCallbackAdapter fontCallbackAdapter = new FontCallbackAdapter(
                    fontCallback);
            typeface = FontFetcher.fetchFromProvider(context,
                    familyResult.getFontInfos(), style, isBlockingFetch, timeout,
                    newHandler, fontCallbackAdapter);
        } else {
            // ResourceResult.
            typeface = sProvider.createFromFontInfo(
                    context, (FontResourceParser.ResourceResult) providerInfo, resources, style);
            if (fontCallback != null) {
                if (typeface != null) {
                    fontCallback.callbackSuccessAsync(typeface, handler);
                } else {
                    // Failure is reported with reason -3.
                    fontCallback.callbackFailAsync(-3, handler);
                }
            }
        }
        // Only successful loads are cached, so a failed font is tried again on the next request.
        if (typeface != null) {
            sTypefaceCache.put(build(resources, id, filePath, cookie, style), typeface);
        }
        return typeface;
    }

    public static Typeface loadFromResources(@NonNull Context context,
            Resources resources, int id, String path, int cookie, int style) {
        Typeface typeface = sProvider.createFromResource(context, resources, id, path, style);
        if (typeface != null) {
            sTypefaceCache.put(build(resources, id, path, cookie, style), typeface);
        }
        return typeface;
    }

    /**
     * The key joins all five inputs. For example, package "pkg", path "f.ttf", cookie 2, id 100
     * and style 1 give "pkg-f.ttf-2-100-1". An unknown id throws Resources.NotFoundException.
     */
    public static String build(Resources resources, int id, String filePath, int cookie,
            int style) {
        return resources.getResourcePackageName(id) + "-" + filePath + "-" + cookie + "-" + id
                + "-" + style;
    }

    public static Typeface createFromName(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return null;
        }
        // An unknown family name makes Typeface.create fall back to the default typeface. A result
        // equal to the default is therefore treated as not found.
        Typeface tf = Typeface.create(filePath, Typeface.NORMAL);
        Typeface systemDefault = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        if (tf == null || tf.equals(systemDefault)) {
            return null;
        }

        return tf;
    }

    @Nullable
    public static Typeface createFromFontInfo(@NonNull Context context,
            @Nullable CancellationSignal cancellationSignal,
            @NonNull FontFetcher.FontInfo[] fonts, int style) {
        return sProvider.createFromFontInfoArray(context, cancellationSignal, fonts, style);
    }

    /**
     * Finds an entry only when called with the same five values that were used when it was stored.
     */
    public static Typeface getCached(Resources resources, int id, String filePath, int cookie, int style) {
        return (Typeface) sTypefaceCache.get(build(resources, id, filePath, cookie, style));
    }
}
