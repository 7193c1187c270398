/*
 * Dagger-style factory that holds nine providers and, on each get() call, builds a new
 * LeaderboardRepository from their current values. create() is the static way to obtain the
 * factory. createRepository is the plain constructor call that get() delegates to, so the
 * repository can also be built without providers.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * A factory for creating LeaderboardRepository objects from their dependency providers.
 */
public final class ServiceFactory implements Dagger_Factory {
  /**
   * In get(), each provider's value is cast to the type of the matching createRepository
   * parameter, so a provider that yields another type fails there with ClassCastException.
   */
  public final ApiServiceProvider contextProvider;

  public final ApiServiceProvider configProvider;

  public final ApiServiceProvider httpClientProvider;

  public final ApiServiceProvider storageProvider;

  public final ApiServiceProvider executorProvider;

  public final ApiServiceProvider eventBusProvider;

  public final ApiServiceProvider diskCacheProvider;

  public final ApiServiceProvider memoryCacheProvider;

  public final ApiServiceProvider schedulerProvider;

  public ServiceFactory(
      ApiServiceProvider contextProvider,
      ApiServiceProvider configProvider,
      ApiServiceProvider httpClientProvider,
      ApiServiceProvider storageProvider,
      ApiServiceProvider executorProvider,
      ApiServiceProvider eventBusProvider,
      ApiServiceProvider diskCacheProvider,
      ApiServiceProvider memoryCacheProvider,
      ApiServiceProvider schedulerProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.httpClientProvider = httpClientProvider;
    this.storageProvider = storageProvider;
    this.executorProvider = executorProvider;
    this.eventBusProvider = eventBusProvider;
    this.diskCacheProvider = diskCacheProvider;
    this.memoryCacheProvider = memoryCacheProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public LeaderboardRepository get() {
    // Calls each provider once per get(), in field order, and passes the values by position. For
    // example, the httpClientProvider value is cast to EventStore and the schedulerProvider value
    // to ThreadPoolConfig, so this order must match createRepository's parameter list.
    return createRepository((Context) contextProvider.get(), (Preferences) configProvider.get(),
        (EventStore) httpClientProvider.get(), (Repository) storageProvider
        .get(), (Executor) executorProvider.get(), (EventBus) eventBusProvider.get(),
        (CacheStore) diskCacheProvider.get(), (CacheStore) memoryCacheProvider
        .get(), (ThreadPoolConfig) schedulerProvider.get());
  }

  /**
   * Equivalent to the constructor; neither the factory nor the repository is cached.
   */
  public static ServiceFactory create(
      ApiServiceProvider contextProvider,
      ApiServiceProvider configProvider,
      ApiServiceProvider httpClientProvider,
      ApiServiceProvider storageProvider,
      ApiServiceProvider executorProvider,
      ApiServiceProvider eventBusProvider,
      ApiServiceProvider diskCacheProvider,
      ApiServiceProvider memoryCacheProvider,
      ApiServiceProvider schedulerProvider) {
    return new ServiceFactory(
        contextProvider, 
        configProvider, 
        httpClientProvider, 
        storageProvider, 
        executorProvider, 
        eventBusProvider, 
        diskCacheProvider, 
        memoryCacheProvider, 
        schedulerProvider);
  }

  public static LeaderboardRepository createRepository(
      Context context,
      Preferences config,
      EventStore httpClient,
      Repository storage,
      Executor executor,
      EventBus eventBus,
      CacheStore diskCache,
      CacheStore memoryCache,
       ThreadPoolConfig newSingleThreadExecutor) {
    // Passes all nine arguments through unchanged and in the same order.
    return new LeaderboardRepository(context, config, httpClient, storage, executor, eventBus, diskCache, memoryCache, newSingleThreadExecutor);
  }
}
