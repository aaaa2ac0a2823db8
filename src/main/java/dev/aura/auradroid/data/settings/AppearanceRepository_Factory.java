/*
 * Produces AppearanceRepository instances for a Dagger graph: get pulls a Context from the held
 * provider at call time and forwards it to newInstance, which calls the AppearanceRepository
 * constructor with it.
 */
package dev.aura.auradroid.data.settings;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppearanceRepository_Factory implements Factory<AppearanceRepository> {
  private final Provider<Context> contextProvider;

  public AppearanceRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppearanceRepository get() {
    // No Context is held in the factory itself; each call asks the provider again and constructs a
    // new repository.
    return newInstance(contextProvider.get());
  }

  public static AppearanceRepository_Factory create(Provider<Context> contextProvider) {
    return new AppearanceRepository_Factory(contextProvider);
  }

  public static AppearanceRepository newInstance(Context context) {
    return new AppearanceRepository(context);
  }
}
