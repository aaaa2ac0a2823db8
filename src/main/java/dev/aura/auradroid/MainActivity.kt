package dev.aura.auradroid

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import dagger.hilt.android.AndroidEntryPoint
import dev.aura.auradroid.data.settings.Appearance
import dev.aura.auradroid.data.settings.AppearanceRepository
import dev.aura.auradroid.ui.navigation.AuraNavHost
import dev.aura.auradroid.ui.theme.AuraTheme
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    @Inject lateinit var appearance: AppearanceRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val look by appearance.appearance.collectAsState(initial = Appearance())
            AuraTheme(look) {
                Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    Surface(Modifier.safeDrawingPadding(), color = MaterialTheme.colorScheme.background) {
                        AuraNavHost()
                    }
                }
            }
        }
    }
}
