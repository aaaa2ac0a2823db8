package dev.aura.auradroid.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import dev.aura.auradroid.data.settings.ThemeMode
import dev.aura.auradroid.data.settings.ThemePalette

@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onDisconnect: () -> Unit,
    onChangeConnection: () -> Unit,
    onOpenMemory: () -> Unit,
    onOpenTriggers: () -> Unit,
) {
    Text("Settings")
}

@Composable
fun Row2(label: String, value: String) { Text("$label $value") }

@Composable
fun ColumnScope.LinkRow(title: String, subtitle: String, url: String) { Text(title) }

@Composable
fun ColumnScope.AppearanceSection(
    themeMode: ThemeMode,
    palette: ThemePalette,
    dynamicColor: Boolean,
    onThemeModeChange: (ThemeMode) -> Unit,
    onPaletteChange: (ThemePalette) -> Unit,
    onDynamicColorChange: (Boolean) -> Unit,
) { Text("Appearance") }

internal class ThemeModeChange(private val viewModel: SettingsViewModel) : (ThemeMode) -> Unit {
    override fun invoke(value: ThemeMode) = viewModel.setThemeMode(value)
}

internal class PaletteChange(private val viewModel: SettingsViewModel) : (ThemePalette) -> Unit {
    override fun invoke(value: ThemePalette) = viewModel.setPalette(value)
}

internal class DynamicColorChange(private val viewModel: SettingsViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = viewModel.setDynamicColor(value)
}
