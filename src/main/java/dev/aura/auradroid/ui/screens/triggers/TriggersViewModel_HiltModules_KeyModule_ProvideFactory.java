/*
 * Supplies the constant true for TriggersViewModel's key set entry by delegating to
 * KeyModule.provide.
 */
package dev.aura.auradroid.ui.screens.triggers;

import dagger.internal.Factory;

public final class TriggersViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TriggersViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns one shared instance, built only when the holder class first loads.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TriggersViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final TriggersViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TriggersViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
