/*
 * Dagger-style provider of a RemoteService. get takes an ApiService from the stored
 * ApiServiceProvider and hands it to the static provideApi, which builds the result with
 * ApiModule.provideRemoteService and passes it through Preconditions2.checkNotNull before
 * returning it.
 */
package unnamed;

public final class ApiProviderFactory implements DaggerProvider {

    public final ApiServiceProvider apiServiceProvider;

    public ApiProviderFactory(ApiServiceProvider apiServiceProvider) {
        this.apiServiceProvider = apiServiceProvider;
    }

    public static RemoteService provideApi(ApiService apiService) {
        return (RemoteService) Preconditions2.checkNotNull(ApiModule.provideRemoteService(apiService), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ApiProviderFactory create(ApiServiceProvider apiServiceProvider) {
        return new ApiProviderFactory(apiServiceProvider);
    }

    @Override
    public RemoteService get() {
        return provideApi((ApiService) this.apiServiceProvider.get());
    }
}
