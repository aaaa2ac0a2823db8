/*
 * Parses stored theme-mode names without regard to case, defaulting to SYSTEM.
 */
package dev.aura.auradroid.data.settings

// Dark / light / follow-system setting.
enum class ThemeMode {
    SYSTEM, DARK, LIGHT;

    companion object {
        /**
         * A null name makes name!! throw, so it yields SYSTEM too; "dark" gives DARK.
         */
        fun fromName(name: String?): ThemeMode =
            runCatching { valueOf(name!!.uppercase()) }.getOrDefault(SYSTEM)
    }
}
