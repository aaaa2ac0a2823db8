package dev.aura.auradroid.data.settings

// The color palette the app is rendered in. NATURE is the default and the fallback for
// unknown names; lookup matches either the enum name or the id, ignoring case.
enum class ThemePalette(val id: String, val title: String, val subtitle: String) {
    /**
     * Lookup reads only name and id; title and subtitle are display text.
     */
    NATURE("nature", "Nature", "Forest, cream & gold (Default)"),
    OLED("oled", "OLED Black", "Pitch black for AMOLED screens"),
    SPECTRUM("spectrum", "Spectrum", "Retro 8-bit blue & yellow"),
    CODE("code", "Aura Code", "Studio navy & terracotta");

    companion object {
        /**
         * A null name equals neither name nor id, so it falls back to NATURE.
         */
        fun fromName(name: String?): ThemePalette =
            entries.firstOrNull { it.name.equals(name, true) || it.id.equals(name, true) } ?: NATURE
    }
}
