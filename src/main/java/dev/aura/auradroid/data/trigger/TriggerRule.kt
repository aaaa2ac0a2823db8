package dev.aura.auradroid.data.trigger

import androidx.compose.runtime.Immutable
import java.util.UUID

/**
 * 事件触发规则："当 X 发生，就让 Aura 自己决定要不要行动"。
 *
 * 两种 kind：
 * - [Kind.TIME]：按 [intervalMinutes] 周期触发。
 * - [Kind.NOTIFICATION]：通知命中 [matches] 即触发。
 *
 * prompt 即给 Aura 的行动指引——规则本身不硬编码该做什么。
 */
@Immutable
data class TriggerRule(
    val id: String = UUID.randomUUID().toString(),
    val label: String,
    val prompt: String,
    val enabled: Boolean = true,
    val kind: Kind = Kind.TIME,
    val intervalMinutes: Long = DEFAULT_INTERVAL_MINUTES,
    // kind == NOTIFICATION 用：空包名/空 keyword = 不过滤该维度。
    val sourcePackage: String = "",
    val keyword: String = "",
) {
    enum class Kind { TIME, NOTIFICATION }

    val isTime: Boolean get() = kind == Kind.TIME

    /** 通知是否命中本规则（仅 NOTIFICATION 用）。包名/关键词空 = 该维度不过滤。 */
    fun matches(sourcePackage: String, text: String): Boolean {
        // TIME rules never match notifications, even when both filters are blank.
        if (kind != Kind.NOTIFICATION) return false
        // A blank package accepts any source. Otherwise the package must match exactly, with case
        // counting.
        if (this.sourcePackage.isNotBlank() && this.sourcePackage != sourcePackage) return false
        // The keyword is a case-insensitive substring test, so "pay" matches "Payment received". A
        // blank keyword accepts any text.
        return keyword.isBlank() || text.contains(keyword, ignoreCase = true)
    }

    companion object {
        /** 周期规则的默认间隔（分）。 */
        const val DEFAULT_INTERVAL_MINUTES = 30L

        /** 通知事件触发的冷却（ms）：5 分钟。 */
        const val EVENT_COOLDOWN_MS = 5 * 60 * 1000L
    }
}
