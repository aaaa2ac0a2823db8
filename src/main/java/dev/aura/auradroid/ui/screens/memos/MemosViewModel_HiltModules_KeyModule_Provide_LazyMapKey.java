/*
 * Carries the fully qualified class name that serves as the lazy map key for the key-set entry.
 */
package dev.aura.auradroid.ui.screens.memos;

public final class MemosViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName =
      "dev.aura.auradroid.ui.screens.memos.MemosViewModel";

  static MemosViewModel keepFieldType;
}
