/*
 * Assigns a TriggerRepository to an AuraApplication instance's triggerRepository field, taking the
 * value from a Provider at injection time.
 */
package dev.aura.auradroid;

import dagger.MembersInjector;
import dagger.internal.Provider;

import dev.aura.auradroid.data.trigger.TriggerRepository;

public final class AuraApplication_MembersInjector implements MembersInjector<AuraApplication> {
  private final Provider<TriggerRepository> triggerRepositoryProvider;

  public AuraApplication_MembersInjector(
      Provider<TriggerRepository> triggerRepositoryProvider) {
    this.triggerRepositoryProvider = triggerRepositoryProvider;
  }

  public static MembersInjector<AuraApplication> create(
      Provider<TriggerRepository> triggerRepositoryProvider) {
    return new AuraApplication_MembersInjector(triggerRepositoryProvider);
  }

  @Override
  public void injectMembers(AuraApplication instance) {
    // get() is called on every injection, so whether repeated calls share one repository depends
    // on the provider's binding scope.
    injectTriggerRepository(instance, triggerRepositoryProvider.get());
  }

  public static void injectTriggerRepository(AuraApplication instance,
      TriggerRepository triggerRepository) {
    // Writes the field directly, so triggerRepository must be non-private for this to compile.
    instance.triggerRepository = triggerRepository;
  }
}
