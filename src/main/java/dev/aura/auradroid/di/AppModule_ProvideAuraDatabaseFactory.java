/*
 * Supplies an AuraDatabase to the dependency graph by taking a Context from its provider and
 * passing it to AppModule.INSTANCE.provideAuraDatabase. The Context is not fetched until get()
 * runs, and the static method builds a database straight from a Context without using the factory.
 */
package dev.aura.auradroid.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import dev.aura.auradroid.data.local.AuraDatabase;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideAuraDatabaseFactory implements Factory<AuraDatabase> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideAuraDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AuraDatabase get() {
    // Each call fetches a Context and asks the module again, so this factory does not keep the
    // database it returns.
    return provideAuraDatabase(contextProvider.get());
  }

  public static AppModule_ProvideAuraDatabaseFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideAuraDatabaseFactory(contextProvider);
  }

  public static AuraDatabase provideAuraDatabase(Context context) {
    // checkNotNullFromProvides throws if the module returns null, so a null database fails here
    // and not at a later use.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAuraDatabase(context));
  }
}
