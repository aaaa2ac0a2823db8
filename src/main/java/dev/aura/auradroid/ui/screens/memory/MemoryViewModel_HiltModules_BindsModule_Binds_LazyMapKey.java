package dev.aura.auradroid.ui.screens.memory;

public final class MemoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Holds the class name used as the lazy class-map key.
  static MemoryViewModel keepFieldType;
  /**
   * Renaming or moving MemoryViewModel requires updating this string to match.
   */
  public static String lazyClassKeyName = "dev.aura.auradroid.ui.screens.memory.MemoryViewModel";
}
