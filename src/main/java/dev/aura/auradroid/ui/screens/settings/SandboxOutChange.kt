/*
 * Passes a Boolean toggle value to the view model's setSandboxOut, as a callback object that
 * callers can remember.
 */
package dev.aura.auradroid.ui.screens.settings

internal class SandboxOutChange(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setSandboxOut(value)
    }
}
