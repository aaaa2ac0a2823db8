/*
 * Carries the fully qualified class name that serves as the lazy map key for the SessionsViewModel
 * key-set entry.
 */
package dev.aura.auradroid.ui.screens.sessions;

public final class SessionsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName =
      "dev.aura.auradroid.ui.screens.sessions.SessionsViewModel";

  static SessionsViewModel keepFieldType;
}
