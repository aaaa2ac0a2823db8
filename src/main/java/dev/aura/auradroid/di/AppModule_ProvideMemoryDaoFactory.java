/*
 * Supplies a MemoryDao by taking an AuraDatabase from its provider and passing it to
 * AppModule.INSTANCE.provideMemoryDao. The database is not resolved until get() runs, and the
 * static method builds a DAO straight from a database that is already open.
 */
package dev.aura.auradroid.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import dev.aura.auradroid.data.local.AuraDatabase;
import dev.aura.auradroid.data.local.MemoryDao;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideMemoryDaoFactory implements Factory<MemoryDao> {
  private final Provider<AuraDatabase> databaseProvider;

  public AppModule_ProvideMemoryDaoFactory(Provider<AuraDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public MemoryDao get() {
    // The database is requested again on every call, so whether DAOs share one database depends on
    // how that provider is scoped.
    return provideMemoryDao(databaseProvider.get());
  }

  public static AppModule_ProvideMemoryDaoFactory create(Provider<AuraDatabase> databaseProvider) {
    return new AppModule_ProvideMemoryDaoFactory(databaseProvider);
  }

  public static MemoryDao provideMemoryDao(AuraDatabase database) {
    // A null DAO from the module throws here through checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMemoryDao(database));
  }
}
