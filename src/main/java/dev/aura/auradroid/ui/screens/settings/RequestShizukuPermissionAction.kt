package dev.aura.auradroid.ui.screens.settings

/**
 * Asks the view model to request the Shizuku permission.
 */
internal class RequestShizukuPermissionAction(
    private val viewModel: SettingsViewModel,
) : () -> Unit {
    /**
     * Fits a no-argument click callback; each call forwards one request.
     */
    override fun invoke() {
        viewModel.requestShizukuPermission()
    }
}
