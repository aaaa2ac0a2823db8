/*
 * Creates TriggersViewModel objects for Dagger from three stored providers: an Android Context, a
 * TriggerRepository and a TriggerEngine. get() draws one value from each provider and hands them
 * to newInstance, which calls the constructor.
 */
package dev.aura.auradroid.ui.screens.triggers;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dev.aura.auradroid.data.trigger.TriggerEngine;
import dev.aura.auradroid.data.trigger.TriggerRepository;

public final class TriggersViewModel_Factory implements Factory<TriggersViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<TriggerRepository> repositoryProvider;

  private final Provider<TriggerEngine> engineProvider;

  public TriggersViewModel_Factory(Provider<Context> contextProvider,
      Provider<TriggerRepository> repositoryProvider, Provider<TriggerEngine> engineProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.engineProvider = engineProvider;
  }

  @Override
  public TriggersViewModel get() {
    // Providers are read left to right on every call, so a provider that yields fresh objects
    // gives each view model its own.
    return newInstance(contextProvider.get(), repositoryProvider.get(), engineProvider.get());
  }

  public static TriggersViewModel_Factory create(Provider<Context> contextProvider,
      Provider<TriggerRepository> repositoryProvider, Provider<TriggerEngine> engineProvider) {
    // Wraps the providers without reading them; nothing is obtained until get runs.
    return new TriggersViewModel_Factory(contextProvider, repositoryProvider, engineProvider);
  }

  public static TriggersViewModel newInstance(Context context, TriggerRepository repository,
      TriggerEngine engine) {
    return new TriggersViewModel(context, repository, engine);
  }
}
