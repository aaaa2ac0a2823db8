/*
 * Builds PairingViewModel instances for Dagger from two providers, the HTTP client and the token
 * vault. get() resolves both on every call and hands them to newInstance in constructor order.
 */
package dev.aura.auradroid.ui.screens.pairing;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dev.aura.auradroid.data.network.AuraHttp;
import dev.aura.auradroid.data.security.TokenVault;

public final class PairingViewModel_Factory implements Factory<PairingViewModel> {
  private final Provider<AuraHttp> httpProvider;

  private final Provider<TokenVault> vaultProvider;

  public PairingViewModel_Factory(Provider<AuraHttp> httpProvider,
      Provider<TokenVault> vaultProvider) {
    this.httpProvider = httpProvider;
    this.vaultProvider = vaultProvider;
  }

  @Override
  public PairingViewModel get() {
    return newInstance(httpProvider.get(), vaultProvider.get());
  }

  public static PairingViewModel_Factory create(Provider<AuraHttp> httpProvider,
      Provider<TokenVault> vaultProvider) {
    return new PairingViewModel_Factory(httpProvider, vaultProvider);
  }

  /**
   * Static entry for callers that already hold both dependencies; it bypasses the providers
   * entirely, and its argument order must match the constructor.
   */
  public static PairingViewModel newInstance(AuraHttp http, TokenVault vault) {
    return new PairingViewModel(http, vault);
  }
}
