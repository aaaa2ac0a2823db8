package dev.aura.auradroid.ui.markdown

import androidx.compose.runtime.Immutable

/** 一个块级节点。 */
@Immutable
private sealed class Block {
    /**
     * Heading, Paragraph and Quote each hold one text string. Only ListBlock splits its content
     * into items.
     */
    data class Heading(val level: Int, val text: String) : Block()

    data class Paragraph(val text: String) : Block()

    /** 代码块。 */
    data class Code(val content: String) : Block()

    /** 列表块：ordered 为 true 时是有序列表。 */
    data class ListBlock(val ordered: Boolean, val items: List<String>) : Block()

    data class Quote(val text: String) : Block()
}
