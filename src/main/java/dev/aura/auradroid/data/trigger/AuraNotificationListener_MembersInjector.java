/*
 * Fills the repository and engine fields of an AuraNotificationListener that already exists,
 * instead of constructing one. injectMembers takes one TriggerRepository and one TriggerEngine
 * from the providers, in that order, and assigns them through the static helpers. The helpers
 * write the fields directly, so those fields have to stay visible to this package.
 */
package dev.aura.auradroid.data.trigger;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class AuraNotificationListener_MembersInjector implements MembersInjector<AuraNotificationListener> {
  private final Provider<TriggerRepository> repositoryProvider;

  private final Provider<TriggerEngine> engineProvider;

  public AuraNotificationListener_MembersInjector(Provider<TriggerRepository> repositoryProvider,
      Provider<TriggerEngine> engineProvider) {
    this.repositoryProvider = repositoryProvider;
    this.engineProvider = engineProvider;
  }

  public static MembersInjector<AuraNotificationListener> create(
      Provider<TriggerRepository> repositoryProvider, Provider<TriggerEngine> engineProvider) {
    return new AuraNotificationListener_MembersInjector(repositoryProvider, engineProvider);
  }

  @Override
  public void injectMembers(AuraNotificationListener instance) {
    // Repository first, then engine; each call queries both providers again, so injecting the same
    // listener twice overwrites both fields.
    injectRepository(instance, repositoryProvider.get());
    injectEngine(instance, engineProvider.get());
  }

  /**
   * Static, so a caller holding a TriggerRepository can set the field without building a provider.
   */
  public static void injectRepository(AuraNotificationListener instance,
      TriggerRepository repository) {
    instance.repository = repository;
  }

  public static void injectEngine(AuraNotificationListener instance, TriggerEngine engine) {
    instance.engine = engine;
  }
}
