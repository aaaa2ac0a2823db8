package dev.aura.auradroid.data.settings

/** How the app looks: light or dark, the palette, and the wallpaper's colours where offered. */
data class Appearance(
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val palette: ThemePalette = ThemePalette.NATURE,
    val dynamicColor: Boolean = false,
)
