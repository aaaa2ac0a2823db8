package dev.aura.auradroid.ui.screens.chat;

public final class ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Holds the class name used as the lazy class-map key.
  static ChatViewModel keepFieldType;
  /**
   * Renaming or moving ChatViewModel requires updating this string to match.
   */
  public static String lazyClassKeyName = "dev.aura.auradroid.ui.screens.chat.ChatViewModel";
}
