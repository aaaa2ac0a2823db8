/*
 * Builds the app's Material theme from the user's appearance settings. Light or dark follows the
 * theme mode. On Android 12 and later with dynamic colour on, the scheme comes from the system;
 * otherwise a palette's four colours are mapped into a light or dark scheme. The typography swaps
 * in Geist sans for the styles it lists, and the mono family is exported for code-like text such
 * as the terminal.
 */
package dev.aura.auradroid.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import dev.aura.auradroid.R
import dev.aura.auradroid.data.settings.Appearance
import dev.aura.auradroid.data.settings.ThemeMode
import dev.aura.auradroid.data.settings.ThemePalette

val geistSans = FontFamily(
    Font(R.font.geist_regular, FontWeight.Normal),
    Font(R.font.geist_medium, FontWeight.Medium),
    Font(R.font.geist_semibold, FontWeight.SemiBold),
)

val geistMono = FontFamily(
    Font(R.font.geist_mono_regular, FontWeight.Normal),
    Font(R.font.geist_mono_medium, FontWeight.Medium),
)

/**
 * Starts from Material's default Typography and changes only the font family of the listed styles,
 * keeping their sizes and weights. Styles not listed, such as displayMedium, keep the default
 * font.
 */
private val typography = Typography().run {
    copy(
        displayLarge = displayLarge.copy(fontFamily = geistSans),
        headlineMedium = headlineMedium.copy(fontFamily = geistSans),
        headlineSmall = headlineSmall.copy(fontFamily = geistSans),
        titleLarge = titleLarge.copy(fontFamily = geistSans),
        titleMedium = titleMedium.copy(fontFamily = geistSans),
        titleSmall = titleSmall.copy(fontFamily = geistSans),
        bodyLarge = bodyLarge.copy(fontFamily = geistSans),
        bodyMedium = bodyMedium.copy(fontFamily = geistSans),
        bodySmall = bodySmall.copy(fontFamily = geistSans),
        labelLarge = labelLarge.copy(fontFamily = geistSans),
        labelMedium = labelMedium.copy(fontFamily = geistSans),
        labelSmall = labelSmall.copy(fontFamily = geistSans),
    )
}

/** The palette's colours: accent, deeper accent, dark ground, light ground. */
@Composable
private fun paletteColors(palette: ThemePalette): List<Color> = when (palette) {
    // colorResource is composable, so this function has to be composable as well; the other
    // palettes are fixed colours.
    ThemePalette.NATURE -> listOf(
        colorResource(R.color.aura_gold), colorResource(R.color.aura_gold_deep),
        colorResource(R.color.aura_forest), colorResource(R.color.aura_cream),
    )
    ThemePalette.OLED -> listOf(Color(0xFFE0E0E0), Color(0xFF5A5A5A), Color.Black, Color(0xFFF4F4F4))
    ThemePalette.SPECTRUM -> listOf(Color(0xFFFFD23F), Color(0xFF1D4ED8), Color(0xFF0B1A4A), Color(0xFFFFF8DC))
    ThemePalette.CODE -> listOf(Color(0xFFE07A5F), Color(0xFFB4532A), Color(0xFF14213D), Color(0xFFF4F1EA))
}

/**
 * Destructures the list by position, so it needs at least four colours in the order paletteColors
 * gives them; fewer than four throws.
 */
private fun scheme(colors: List<Color>, dark: Boolean): ColorScheme {
    val (accent, deep, ground, light) = colors
    return if (dark) {
        // In dark mode the accent is primary over the dark ground, with light text on it.
        // surfaceVariant is the light colour at 12% laid over the ground, which gives an opaque
        // tint just off the background.
        darkColorScheme(
            primary = accent, onPrimary = ground, secondary = deep, onSecondary = light,
            tertiary = deep, background = ground, onBackground = light, surface = ground, onSurface = light,
            surfaceVariant = light.copy(alpha = 0.12f).compositeOver(ground), onSurfaceVariant = light.copy(alpha = 0.7f),
        )
    } else {
        // Light mode swaps the roles: the deeper accent is primary and the accent is secondary, on
        // the light ground. Here the ground at 8% tints surfaceVariant.
        lightColorScheme(
            primary = deep, onPrimary = light, secondary = accent, onSecondary = ground,
            tertiary = accent, background = light, onBackground = ground, surface = light, onSurface = ground,
            surfaceVariant = ground.copy(alpha = 0.08f).compositeOver(light), onSurfaceVariant = ground.copy(alpha = 0.7f),
        )
    }
}

/**
 * Applies the usual over-blend to each channel, using the receiver's alpha. The result is opaque,
 * and the background's alpha is ignored. With alpha 0.12, a red of 1.0 over a red of 0.0 gives
 * 0.12.
 */
private fun Color.compositeOver(background: Color): Color {
    val a = alpha
    return Color(red * a + background.red * (1 - a), green * a + background.green * (1 - a), blue * a + background.blue * (1 - a))
}

/** The app's theme as [appearance] sets it; dynamic colour where the phone offers it (Android 12+). */
@Composable
fun AuraTheme(appearance: Appearance, content: @Composable () -> Unit) {
    val dark = when (appearance.themeMode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.DARK -> true
        ThemeMode.LIGHT -> false
    }
    val context = LocalContext.current
    val colors = when {
        // Dynamic colour needs Android 12 (S). Below that, or with the setting off, the palette is
        // used and the dynamicColor flag has no effect.
        appearance.dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        else -> scheme(paletteColors(appearance.palette), dark)
    }
    MaterialTheme(colorScheme = colors, typography = typography, content = content)
}
