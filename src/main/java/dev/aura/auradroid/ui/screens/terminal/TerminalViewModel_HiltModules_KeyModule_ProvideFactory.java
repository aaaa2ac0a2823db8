/*
 * Supplies the constant true for TerminalViewModel's key set entry, delegating to
 * KeyModule.provide.
 */
package dev.aura.auradroid.ui.screens.terminal;

import dagger.internal.Factory;

public final class TerminalViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TerminalViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns one shared instance; the holder class defers building it until create first runs.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TerminalViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final TerminalViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TerminalViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
