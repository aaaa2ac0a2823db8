/*
 * Carries the fully qualified class name that serves as the lazy map key for the SettingsViewModel
 * binding.
 */
package dev.aura.auradroid.ui.screens.settings;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName =
      "dev.aura.auradroid.ui.screens.settings.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
