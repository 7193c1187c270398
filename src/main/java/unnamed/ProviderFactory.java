/*
 * Dagger-style factory that builds a Repository from four injected providers. get() pulls each
 * dependency fresh and casts it to the type its position requires. It then hands all four to
 * provideRepository, which delegates construction to RepositoryModule.repository. The static
 * create and provideRepository methods let generated code build the factory or the value without
 * an instance.
 */
package unnamed;

import android.content.Context;

public final class ProviderFactory implements DaggerProvider {
    public final ApiServiceProvider contextProvider;
    public final ApiServiceProvider cacheProvider;
    public final ApiServiceProvider clientProvider;
    public final ApiServiceProvider optionsProvider;

    public ProviderFactory(
            ApiServiceProvider contextProvider,
            ApiServiceProvider cacheProvider,
            ApiServiceProvider clientProvider,
            ApiServiceProvider optionsProvider
    ) {
        this.contextProvider = contextProvider;
        this.cacheProvider = cacheProvider;
        this.clientProvider = clientProvider;
        this.optionsProvider = optionsProvider;
    }

    public static ProviderFactory create(
            ApiServiceProvider contextProvider,
            ApiServiceProvider cacheProvider,
            ApiServiceProvider clientProvider,
            ApiServiceProvider optionsProvider
    ) {
        return new ProviderFactory(contextProvider, cacheProvider, clientProvider, optionsProvider);
    }

    @Override
    public Repository get() {
        // The casts rely on each provider's position: the first must yield a Context, the second
        // an EventStore, the third a RemoteService and the fourth an ApiService. A provider of the
        // wrong type fails here with ClassCastException.
        Context context = (Context) contextProvider.get();
        EventStore cacheStore = (EventStore) cacheProvider.get();
        RemoteService remoteService = (RemoteService) clientProvider.get();
        ApiService apiService = (ApiService) optionsProvider.get();
        return provideRepository(context, cacheStore, remoteService, apiService);
    }

    public static Repository provideRepository(
            Context context,
            EventStore cacheStore,
            RemoteService remoteService,
            ApiService apiService
    ) {
        Repository repository = RepositoryModule.repository(context, cacheStore, remoteService, apiService);
        // A null from RepositoryModule is turned into an error carrying this message, so callers
        // of get() never receive null.
        return (Repository) Preconditions2.checkNotNull(repository, "Cannot return null from a non-@Nullable @Provides method");
    }
}
