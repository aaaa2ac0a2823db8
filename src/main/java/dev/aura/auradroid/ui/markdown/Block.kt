/*
 * Turns a markdown string into a list of block nodes and draws each one with Compose. MarkdownText
 * parses once per distinct text through remember, then picks a layout for each block by its type.
 * Heading, paragraph, list item and quote text goes through inline for bold, italic and code
 * spans, while code blocks are shown verbatim. parseBlocks walks the lines once, and an open
 * paragraph is only emitted when flush runs.
 */
package dev.aura.auradroid.ui.markdown

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.aura.auradroid.ui.theme.geistMono

/** 一个块级节点。 */
@Immutable
private sealed class Block {
    /**
     * level is the number of leading '#' characters matched by HEADING, so it is always between 1
     * and 6.
     */
    data class Heading(val level: Int, val text: String) : Block()

    data class Paragraph(val text: String) : Block()

    /** 代码块。 */
    data class Code(val content: String) : Block()

    /** 列表块：ordered 为 true 时是有序列表。 */
    data class ListBlock(val ordered: Boolean, val items: List<String>) : Block()

    data class Quote(val text: String) : Block()
}

/**
 * Whitespace is required after the hashes, so a line such as "#tag" stays paragraph text.
 */
private val HEADING = Regex("^(#{1,6})\\s+(.*)$")
private val BULLET = Regex("^[-*+]\\s+(.*)$")
/**
 * Both "1." and "1)" markers match; the digits are dropped and numbering is redone from the item
 * index when rendering.
 */
private val NUMBERED = Regex("^\\d+[.)]\\s+(.*)$")

/** Splits markdown into blocks; an unclosed fence (a reply still streaming) runs to the end. */
private fun parseBlocks(text: String): List<Block> {
    val lines = text.lines()
    val out = mutableListOf<Block>()
    val para = mutableListOf<String>()
    // Paragraph lines are stored trimmed and joined with newlines; flush clears the buffer so a
    // paragraph is never emitted twice.
    fun flush() { if (para.isNotEmpty()) out += Block.Paragraph(para.joinToString("\n")).also { para.clear() } }
    var i = 0
    while (i < lines.size) {
        val t = lines[i].trim()
        val heading = HEADING.find(t)
        when {
            t.startsWith("```") -> {
                flush()
                val code = mutableListOf<String>()
                // Code lines are kept untrimmed to preserve indentation, and any text after the
                // opening fence is dropped. The loop stops on the closing fence, which the outer
                // i++ then skips; without a closing fence i reaches lines.size and parsing ends.
                while (++i < lines.size && !lines[i].trim().startsWith("```")) code += lines[i]
                out += Block.Code(code.joinToString("\n"))
            }
            // A blank line ends the current paragraph but adds no block.
            t.isEmpty() -> flush()
            heading != null -> { flush(); out += Block.Heading(heading.groupValues[1].length, heading.groupValues[2]) }
            t.startsWith(">") -> {
                flush()
                val quote = mutableListOf(t.removePrefix(">").trim())
                // Consecutive '>' lines merge into one quote, each with its marker and surrounding
                // spaces removed.
                while (i + 1 < lines.size && lines[i + 1].trim().startsWith(">")) quote += lines[++i].trim().removePrefix(">").trim()
                out += Block.Quote(quote.joinToString("\n"))
            }
            BULLET.matches(t) || NUMBERED.matches(t) -> {
                flush()
                // The first line decides the list type, so a numbered line after bullets starts a
                // new list instead of joining this one.
                val pattern = if (BULLET.matches(t)) BULLET else NUMBERED
                val items = mutableListOf(pattern.find(t)!!.groupValues[1])
                while (i + 1 < lines.size && pattern.matches(lines[i + 1].trim())) items += pattern.find(lines[++i].trim())!!.groupValues[1]
                out += Block.ListBlock(pattern === NUMBERED, items)
            }
            else -> para += t
        }
        i++
    }
    flush()
    return out
}

/** **bold**, *italic* and `code` spans inside one block's text. */
private fun inline(text: String): AnnotatedString = buildAnnotatedString {
    // Walks the text one character at a time and styles a span only when a matching closing mark
    // follows; nested marks are not parsed.
    var i = 0
    while (i < text.length) {
        val mark = when {
            // "**" is tested before the single '*' so bold is not read as two italic marks.
            text.startsWith("**", i) -> "**"
            text[i] == '`' || text[i] == '*' -> text[i].toString()
            else -> null
        }
        val end = mark?.let { text.indexOf(it, i + it.length) } ?: -1
        // A mark with no closing match, or with nothing between the marks, is written as a literal
        // character. For "****" at i = 0, end = 2 and 2 <= 2, so one '*' is appended and the scan
        // moves on by one.
        if (mark == null || end <= i + mark.length) { append(text[i++]); continue }
        val style = when (mark) {
            "**" -> SpanStyle(fontWeight = FontWeight.Bold)
            "*" -> SpanStyle(fontStyle = FontStyle.Italic)
            else -> SpanStyle(fontFamily = geistMono)
        }
        // For "a **b** c" at i = 2: end = 5, "b" is made bold, and i jumps to 7.
        withStyle(style) { append(text.substring(i + mark.length, end)) }
        i = end + mark.length
    }
}

/** Assistant text rendered from its markdown blocks. */
@Composable
fun MarkdownText(text: String, modifier: Modifier = Modifier) {
    // Keyed on text, so a reply that is still streaming is parsed again only when its string
    // changes.
    val blocks = remember(text) { parseBlocks(text) }
    val scheme = MaterialTheme.colorScheme
    Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        for (block in blocks) when (block) {
            is Block.Heading -> Text(
                inline(block.text),
                style = if (block.level <= 2) MaterialTheme.typography.titleMedium else MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
            )
            is Block.Paragraph -> Text(inline(block.text))
            is Block.Code -> Surface(Modifier.fillMaxWidth(), RoundedCornerShape(6.dp), scheme.surfaceVariant) {
                // Code is not wrapped; long lines scroll horizontally and inline marks are not
                // applied.
                Text(
                    block.content, Modifier.horizontalScroll(rememberScrollState()).padding(8.dp),
                    fontFamily = geistMono, fontSize = 12.sp, softWrap = false,
                )
            }
            is Block.ListBlock -> Column {
                block.items.forEachIndexed { n, item ->
                    Row {
                        // Item numbers come from position, so "3." and "7." items are shown as
                        // "1." and "2.".
                        Text(if (block.ordered) "${n + 1}." else "•", Modifier.width(22.dp), color = scheme.onSurfaceVariant)
                        Text(inline(item))
                    }
                }
            }
            is Block.Quote -> Row(Modifier.height(IntrinsicSize.Min)) {
                Box(Modifier.width(3.dp).fillMaxHeight().background(scheme.outline))
                Text(inline(block.text), Modifier.padding(start = 8.dp), color = scheme.onSurfaceVariant, fontStyle = FontStyle.Italic)
            }
        }
    }
}
