/*
 * Creates TerminalViewModel objects for Dagger, passing each one a PhoneShell drawn from a stored
 * provider.
 */
package dev.aura.auradroid.ui.screens.terminal;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dev.aura.auradroid.data.shell.PhoneShell;

public final class TerminalViewModel_Factory implements Factory<TerminalViewModel> {
  private final Provider<PhoneShell> shellProvider;

  public TerminalViewModel_Factory(Provider<PhoneShell> shellProvider) {
    this.shellProvider = shellProvider;
  }

  @Override
  public TerminalViewModel get() {
    // Asks the provider for a shell on every call, so each view model gets whatever instance that
    // provider yields.
    return newInstance(shellProvider.get());
  }

  public static TerminalViewModel_Factory create(Provider<PhoneShell> shellProvider) {
    return new TerminalViewModel_Factory(shellProvider);
  }

  public static TerminalViewModel newInstance(PhoneShell shell) {
    return new TerminalViewModel(shell);
  }
}
