/*
 * Builds EventSender instances from five providers, for the executor, preferences, repository,
 * cache and event bus. create only wraps the providers. get resolves each provider at call time
 * and passes the results, in constructor order, to newInstance, which calls the EventSender
 * constructor directly. newInstance can also be called with ready-made dependencies, bypassing the
 * providers.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class EventSenderFactory implements Factory<EventSender> {
  public final Provider<Executor> executorProvider;

  public final Provider<Preferences> preferencesProvider;

  public final Provider<Repository> repositoryProvider;

  public final Provider<Cache> cacheProvider;

  public final Provider<EventBus> eventBusProvider;

  public EventSenderFactory(Provider<Executor> executorProvider, Provider<Preferences> preferencesProvider,
      Provider<Repository> repositoryProvider, Provider<Cache> cacheProvider, Provider<EventBus> eventBusProvider) {
    this.executorProvider = executorProvider;
    this.preferencesProvider = preferencesProvider;
    this.repositoryProvider = repositoryProvider;
    this.cacheProvider = cacheProvider;
    this.eventBusProvider = eventBusProvider;
  }

  public static EventSenderFactory create(Provider<Executor> executorProvider,
      Provider<Preferences> preferencesProvider, Provider<Repository> repositoryProvider,
      Provider<Cache> cacheProvider, Provider<EventBus> eventBusProvider) {
    return new EventSenderFactory(executorProvider, preferencesProvider, repositoryProvider, cacheProvider, eventBusProvider);
  }

  public static EventSender newInstance(Executor executor, Preferences preferences,
      Repository repository, Cache cache, EventBus eventBus) {
    return new EventSender(executor, preferences, repository, cache, eventBus);
  }

  @Override
  public EventSender get() {
    // Each call asks every provider again, so whether two EventSenders share a dependency is
    // decided by the providers, not by this factory.
    return newInstance(executorProvider.get(), preferencesProvider.get(), repositoryProvider.get(), cacheProvider.get(), eventBusProvider.get());
  }
}
