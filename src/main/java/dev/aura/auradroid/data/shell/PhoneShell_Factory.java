/*
 * Builds PhoneShell instances for a Dagger graph: get resolves a Context from the stored provider
 * when called and passes it to newInstance, which calls the PhoneShell constructor.
 */
package dev.aura.auradroid.data.shell;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PhoneShell_Factory implements Factory<PhoneShell> {
  private final Provider<Context> contextProvider;

  public PhoneShell_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PhoneShell get() {
    return newInstance(contextProvider.get());
  }

  public static PhoneShell_Factory create(Provider<Context> contextProvider) {
    return new PhoneShell_Factory(contextProvider);
  }

  /**
   * Static, so a PhoneShell can be built from a Context already in hand, with no provider
   * involved.
   */
  public static PhoneShell newInstance(Context context) {
    return new PhoneShell(context);
  }
}
