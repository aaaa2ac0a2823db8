/*
 * Supplies the key-set entry for MemoryViewModel by delegating to KeyModule.provide, which always
 * returns true. The factory is stateless, so create() returns one shared instance.
 */
package dev.aura.auradroid.ui.screens.memory;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MemoryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MemoryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MemoryViewModel_HiltModules.KeyModule.provide();
  }

  // The JVM initialises this holder once, on first access, so INSTANCE is created lazily and every
  // create() call returns the same factory.
  private static final class InstanceHolder {
    static final MemoryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MemoryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
