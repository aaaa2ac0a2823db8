/*
 * Builds MemosViewModel instances for Dagger. The factory keeps one Provider per constructor
 * dependency. Each get() call pulls a value from every provider and passes them to newInstance in
 * constructor order. create() only wraps the providers it is given, so no dependency is resolved
 * until get() runs.
 */
package dev.aura.auradroid.ui.screens.memos;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dev.aura.auradroid.data.audio.Listener;
import dev.aura.auradroid.data.audio.Transcriber;
import dev.aura.auradroid.data.network.AuraHttp;
import dev.aura.auradroid.data.repository.AuraRepository;
import dev.aura.auradroid.data.security.TokenVault;

public final class MemosViewModel_Factory implements Factory<MemosViewModel> {
  private final Provider<AuraRepository> repositoryProvider;

  private final Provider<AuraHttp> httpProvider;

  private final Provider<TokenVault> vaultProvider;

  private final Provider<Listener> listenerProvider;

  private final Provider<Transcriber> transcriberProvider;

  public MemosViewModel_Factory(Provider<AuraRepository> repositoryProvider,
      Provider<AuraHttp> httpProvider, Provider<TokenVault> vaultProvider,
      Provider<Listener> listenerProvider, Provider<Transcriber> transcriberProvider) {
    this.repositoryProvider = repositoryProvider;
    this.httpProvider = httpProvider;
    this.vaultProvider = vaultProvider;
    this.listenerProvider = listenerProvider;
    this.transcriberProvider = transcriberProvider;
  }

  @Override
  public MemosViewModel get() {
    // Each call asks all five providers again. Whether the repository, client, vault, listener and
    // transcriber are shared or new therefore depends on how those providers are scoped, not on
    // this factory.
    return newInstance(repositoryProvider.get(), httpProvider.get(), vaultProvider.get(), listenerProvider.get(), transcriberProvider.get());
  }

  public static MemosViewModel_Factory create(Provider<AuraRepository> repositoryProvider,
      Provider<AuraHttp> httpProvider, Provider<TokenVault> vaultProvider,
      Provider<Listener> listenerProvider, Provider<Transcriber> transcriberProvider) {
    return new MemosViewModel_Factory(repositoryProvider, httpProvider, vaultProvider, listenerProvider, transcriberProvider);
  }

  /**
   * Static path for callers that already hold the dependencies; the argument order must match the
   * MemosViewModel constructor.
   */
  public static MemosViewModel newInstance(AuraRepository repository, AuraHttp http,
      TokenVault vault, Listener listener, Transcriber transcriber) {
    return new MemosViewModel(repository, http, vault, listener, transcriber);
  }
}
