/*
 * Fills the repository and engine fields of a TriggerReceiver that already exists. injectMembers
 * asks each provider for one value and assigns the TriggerRepository first, then the
 * TriggerEngine, through static helpers. The helpers write the fields directly, so both fields
 * have to stay visible to this package.
 */
package dev.aura.auradroid.data.trigger;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class TriggerReceiver_MembersInjector implements MembersInjector<TriggerReceiver> {
  private final Provider<TriggerRepository> repositoryProvider;

  private final Provider<TriggerEngine> engineProvider;

  public TriggerReceiver_MembersInjector(Provider<TriggerRepository> repositoryProvider,
      Provider<TriggerEngine> engineProvider) {
    this.repositoryProvider = repositoryProvider;
    this.engineProvider = engineProvider;
  }

  public static MembersInjector<TriggerReceiver> create(
      Provider<TriggerRepository> repositoryProvider, Provider<TriggerEngine> engineProvider) {
    return new TriggerReceiver_MembersInjector(repositoryProvider, engineProvider);
  }

  @Override
  public void injectMembers(TriggerReceiver instance) {
    // Both providers are queried on every call, so a receiver injected twice ends up with the
    // values from the later call.
    injectRepository(instance, repositoryProvider.get());
    injectEngine(instance, engineProvider.get());
  }

  public static void injectRepository(TriggerReceiver instance, TriggerRepository repository) {
    instance.repository = repository;
  }

  /**
   * Static, so an engine that is already built can be set on a receiver without going through a
   * provider.
   */
  public static void injectEngine(TriggerReceiver instance, TriggerEngine engine) {
    instance.engine = engine;
  }
}
