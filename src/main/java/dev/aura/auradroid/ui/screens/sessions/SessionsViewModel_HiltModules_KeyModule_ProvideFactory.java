/*
 * Supplies the key-set entry for SessionsViewModel as a Factory. get() and the static provide()
 * both defer to KeyModule.provide(). create() returns one shared instance, which InstanceHolder
 * creates only when the holder class is first loaded.
 */
package dev.aura.auradroid.ui.screens.sessions;

import dagger.internal.Factory;

public final class SessionsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SessionsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SessionsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final SessionsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SessionsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
