/*
 * Records TerminalViewModel's class name as the lazy map key for the binds module.
 */
package dev.aura.auradroid.ui.screens.terminal;

public final class TerminalViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TerminalViewModel keepFieldType;

  public static String lazyClassKeyName = "dev.aura.auradroid.ui.screens.terminal.TerminalViewModel";
}
