/*
 * Supplies the key-set entry for LocalChatViewModel by delegating to KeyModule.provide, which
 * always returns true. The factory holds no state, so create() hands out one shared instance.
 */
package dev.aura.auradroid.ui.screens.local;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LocalChatViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The boolean from provide() is autoboxed to Boolean to satisfy Factory<Boolean>.
    return provide();
  }

  public static LocalChatViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LocalChatViewModel_HiltModules.KeyModule.provide();
  }

  // The holder class is initialised only on first access to INSTANCE, and the JVM runs that
  // initialisation once, so every create() call returns the same object.
  private static final class InstanceHolder {
    static final LocalChatViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LocalChatViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
