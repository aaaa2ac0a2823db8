/*
 * Supplies TokenVault instances to a Dagger graph: get asks the stored Context provider for a
 * Context and passes it to newInstance, which invokes the TokenVault constructor.
 */
package dev.aura.auradroid.data.security;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TokenVault_Factory implements Factory<TokenVault> {
  private final Provider<Context> contextProvider;

  public TokenVault_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TokenVault get() {
    return newInstance(contextProvider.get());
  }

  public static TokenVault_Factory create(Provider<Context> contextProvider) {
    return new TokenVault_Factory(contextProvider);
  }

  /**
   * Static, so a TokenVault can be built from an existing Context without going through a
   * provider.
   */
  public static TokenVault newInstance(Context context) {
    return new TokenVault(context);
  }
}
