package dev.aura.auradroid.data.settings

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.appearanceStore by preferencesDataStore(name = "aura_appearance")

@Singleton
class AppearanceRepository @Inject constructor(@ApplicationContext private val context: Context) {
    private val store = context.appearanceStore

    val appearance: Flow<Appearance> = store.data.map { prefs ->
        Appearance(
            themeMode = ThemeMode.fromName(prefs[KEY_MODE]),
            palette = ThemePalette.fromName(prefs[KEY_PALETTE]),
            dynamicColor = prefs[KEY_DYNAMIC] ?: false,
        )
    }

    suspend fun setThemeMode(mode: ThemeMode) { store.edit { it[KEY_MODE] = mode.name } }

    suspend fun setPalette(palette: ThemePalette) { store.edit { it[KEY_PALETTE] = palette.id } }

    suspend fun setDynamicColor(on: Boolean) { store.edit { it[KEY_DYNAMIC] = on } }

    private companion object {
        val KEY_MODE = stringPreferencesKey("theme_mode")
        val KEY_PALETTE = stringPreferencesKey("palette")
        val KEY_DYNAMIC = booleanPreferencesKey("dynamic_color")
    }
}
