/*
 * Supplies the key-set entry for MemosViewModel as a Factory. get() and the static provide() both
 * defer to KeyModule.provide(). create() returns one shared instance that InstanceHolder creates
 * only when the holder class is first loaded.
 */
package dev.aura.auradroid.ui.screens.memos;

import dagger.internal.Factory;

public final class MemosViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MemosViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MemosViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final MemosViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MemosViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
