/*
 * Records TriggersViewModel's class name as the lazy map key for the binds module.
 */
package dev.aura.auradroid.ui.screens.triggers;

public final class TriggersViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TriggersViewModel keepFieldType;

  public static String lazyClassKeyName = "dev.aura.auradroid.ui.screens.triggers.TriggersViewModel";
}
