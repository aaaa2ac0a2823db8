/*
 * Shows the appearance settings. It reads theme mode, palette and dynamic color from the shared
 * settings state and passes them to AppearanceSection. The change callbacks are built from the
 * view model and remembered per view model, so recomposition reuses the same instances.
 */
package dev.aura.auradroid.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal class AppearanceSectionBlock(
    private val viewModel: SettingsViewModel,
    private val stateDelegate: State<SettingsUiState>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Reading stateDelegate.value during composition subscribes this block to the state, so it
        // recomposes when the settings change.
        val themeMode = stateDelegate.value.appearance.themeMode
        val palette = stateDelegate.value.appearance.palette
        val dynamicColor = stateDelegate.value.appearance.dynamicColor

        AppearanceSection(
            themeMode = themeMode,
            palette = palette,
            dynamicColor = dynamicColor,
            onThemeModeChange = remember(viewModel) { ThemeModeChange(viewModel) },
            onPaletteChange = remember(viewModel) { PaletteChange(viewModel) },
            onDynamicColorChange = remember(viewModel) { DynamicColorChange(viewModel) },
        )
    }
}
