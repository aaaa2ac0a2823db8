/*
 * Builds AuraRepository instances from an AuraDatabase for a Dagger object graph: get resolves the
 * database from the held provider and hands it to newInstance, which calls the constructor
 * directly.
 */
package dev.aura.auradroid.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dev.aura.auradroid.data.local.AuraDatabase;

public final class AuraRepository_Factory implements Factory<AuraRepository> {
  private final Provider<AuraDatabase> databaseProvider;

  public AuraRepository_Factory(Provider<AuraDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public AuraRepository get() {
    // The database is resolved on each call, not when the factory is created, so every get call
    // builds a new repository around whatever the provider returns at that moment.
    return newInstance(databaseProvider.get());
  }

  public static AuraRepository_Factory create(Provider<AuraDatabase> databaseProvider) {
    return new AuraRepository_Factory(databaseProvider);
  }

  public static AuraRepository newInstance(AuraDatabase database) {
    return new AuraRepository(database);
  }
}
