/*
 * Samples the app's CPU share and the system's RAM use once a second into two capped lists held in
 * Compose state, and draws one such list as a 0–100 % line over a fixed-height strip.
 * rememberSysHistory hands back the current pair on every recomposition. Its loop runs only while
 * active is true and restarts with a fresh CPU baseline whenever active changes. SysGraph plots
 * one of those lists and labels it with the latest value as a percentage.
 */
package dev.aura.auradroid.ui.screens.chat

import android.app.ActivityManager
import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.aura.auradroid.ui.theme.geistMono
import kotlinx.coroutines.delay

// ─── Sparkline de recursos del sistema ───

/** Hasta [points] muestras de CPU (de la app) y RAM (del sistema), una por segundo mientras [active]. */
@Composable
fun rememberSysHistory(active: Boolean, points: Int = 60): Pair<List<Float>, List<Float>> {
    val context = LocalContext.current
    var cpu by remember { mutableStateOf(emptyList<Float>()) }
    var ram by remember { mutableStateOf(emptyList<Float>()) }
    // Keying on active cancels the loop when it turns false; the lists keep their last samples
    // because they live in remember, not in the effect.
    LaunchedEffect(active) {
        if (!active) return@LaunchedEffect
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val cores = Runtime.getRuntime().availableProcessors().coerceAtLeast(1)
        // The baseline is taken before the first one-second delay, so the first sample covers a
        // full interval instead of all CPU time since the process started.
        var lastCpu = android.os.Process.getElapsedCpuTime()
        var lastAt = System.nanoTime()
        delay(1_000)
        while (true) {
            val c = android.os.Process.getElapsedCpuTime()
            val t = System.nanoTime()
            val used = (c - lastCpu).toFloat()
            // getElapsedCpuTime is in milliseconds, so dividing nanoseconds by a million keeps
            // both sides in the same unit.
            val wall = (t - lastAt) / 1_000_000f // ms
            lastCpu = c; lastAt = t
            val info = ActivityManager.MemoryInfo().also(am::getMemoryInfo)
            // This is the share of total memory not available; for example, 2 GB free of 8 GB
            // gives 0.75.
            val usedFrac = 1f - info.availMem.toFloat() / info.totalMem
            // CPU: ms de CPU de la app / ms de pared / núcleos = fracción del sistema.
            cpu = (cpu + (used / wall / cores).coerceIn(0f, 1f)).takeLast(points)
            // With 500 ms of CPU over 1000 ms of wall time on 4 cores, the CPU sample is 0.125.
            // takeLast keeps only the newest samples, so the oldest is dropped once the list holds
            // the full number of points.
            ram = (ram + usedFrac.coerceIn(0f, 1f)).takeLast(points)
            delay(1_000)
        }
    }
    return cpu to ram
}

/** Gráfica de línea densa de recursos: 0-100 % con línea base sutil. */
@Composable
fun SysGraph(
    label: String,
    values: List<Float>,
    color: Color,
    modifier: Modifier = Modifier,
) {
    val dim = MaterialTheme.colorScheme.onSurfaceVariant
    Column(modifier) {
        Row {
            Text(label, color = dim, fontSize = 9.sp, fontFamily = geistMono)
            Spacer(Modifier.weight(1f))
            // Shows the newest sample rounded to a whole percent, so 0.456 becomes "46%", or a
            // dash before the first sample arrives.
            Text(values.lastOrNull()?.let { "%.0f%%".format(it * 100) } ?: "—",
                fontSize = 10.sp, fontFamily = geistMono)
        }
        Canvas(
            Modifier
                .fillMaxWidth()
                .height(34.dp)
        ) {
            // línea base
            drawLine(dim.copy(alpha = 0.25f), Offset(0f, size.height), Offset(size.width, size.height))
            // A line needs at least two points; with fewer, only the baseline is drawn.
            if (values.size < 2) return@Canvas
            // Points are spread evenly across the full width: 60 values on a 300 px canvas give a
            // step of about 5.08 px.
            val step = size.width / (values.size - 1)
            val path = Path()
            values.forEachIndexed { i, v ->
                val x = i * step
                // Canvas y grows downward, so 0 sits on the baseline and 1 touches the top edge.
                val y = size.height - size.height * v
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            // The stroke width is in pixels, not dp.
            drawPath(path, color, style = Stroke(width = 2.5f))
        }
    }
}
