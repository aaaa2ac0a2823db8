package dev.aura.auradroid.ui.screens.local;

public final class LocalChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Holds the class name used as the lazy class-map key.
  static LocalChatViewModel keepFieldType;
  /**
   * Renaming or moving LocalChatViewModel requires updating this string to match.
   */
  public static String lazyClassKeyName = "dev.aura.auradroid.ui.screens.local.LocalChatViewModel";
}
