/*
 * Carries the fully qualified class name that serves as the lazy map key for the PairingViewModel
 * binding.
 */
package dev.aura.auradroid.ui.screens.pairing;

public final class PairingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName =
      "dev.aura.auradroid.ui.screens.pairing.PairingViewModel";

  static PairingViewModel keepFieldType;
}
