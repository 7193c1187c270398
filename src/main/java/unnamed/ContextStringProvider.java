/*
 * Dagger-style factory for a String: get pulls an object from the wrapped provider, casts it to
 * Context and passes it to StringModule.provideString.
 */
package unnamed;

import android.content.Context;

public final class ContextStringProvider implements DaggerProvider {

    public final ApiServiceProvider provider;

    public static ContextStringProvider create(ApiServiceProvider contextProvider) {
        return new ContextStringProvider(contextProvider);
    }

    public ContextStringProvider(ApiServiceProvider contextProvider) {
        this.provider = contextProvider;
    }

    @Override
    public String get() {
        return provideString((Context) provider.get());
    }

    public static String provideString(Context context) {
        // A null from StringModule is rejected with this message rather than handed to the caller.
        return (String) ProviderPreconditions.checkNotNull(StringModule.provideString(context), "Cannot return null from a non-@Nullable @Provides method");
    }

}
