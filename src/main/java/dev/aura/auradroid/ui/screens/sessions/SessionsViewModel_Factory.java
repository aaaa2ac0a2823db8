/*
 * Builds SessionsViewModel instances for Dagger from a single repository provider. create() stores
 * that provider, and get() resolves it on each call before constructing the view model.
 */
package dev.aura.auradroid.ui.screens.sessions;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dev.aura.auradroid.data.repository.AuraRepository;

public final class SessionsViewModel_Factory implements Factory<SessionsViewModel> {
  private final Provider<AuraRepository> repositoryProvider;

  public SessionsViewModel_Factory(Provider<AuraRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SessionsViewModel get() {
    // The repository is fetched anew each time, so sharing depends on the provider's scope.
    return newInstance(repositoryProvider.get());
  }

  public static SessionsViewModel_Factory create(Provider<AuraRepository> repositoryProvider) {
    return new SessionsViewModel_Factory(repositoryProvider);
  }

  public static SessionsViewModel newInstance(AuraRepository repository) {
    return new SessionsViewModel(repository);
  }
}
