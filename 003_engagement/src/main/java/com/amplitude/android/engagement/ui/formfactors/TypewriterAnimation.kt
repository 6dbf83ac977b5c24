package com.amplitude.android.engagement.ui.formfactors

import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext

/**
 * Default [TextAnimation] implementation: reveals the text one character at a time.
 *
 * ## Markdown link handling
 *
 * Content text may contain Markdown links of the form `[label](url)`. The animation
 * only types out the visible characters — the `label` of each link — while including
 * the full `url` at every render step. This means:
 *
 * - Non-link characters animate as usual.
 * - When the animation reaches the start of a link, the target is emitted as
 *   `[<shown-so-far>](<full-url>)` on every step.
 * - Once the link's label is fully revealed, animation continues past it.
 * - The caller/parser decides how each animated state is rendered; [TypewriterAnimation]
 *   simply emits the best Markdown-safe visible prefix and leaves inline parsing to the
 *   consumer.
 *
 * Because the full URL is attached from the first visible label character, the link
 * is a complete Markdown link in every emitted frame; only its label grows.
 *
 * @param timeIntervalMs  Delay in milliseconds between each character emitted.
 *                        Defaults to 80ms.
 */
class TypewriterAnimation(
    private val timeIntervalMs: Long = 80L,
) : TextAnimation {

    override suspend fun animate(
        text: String,
        onUpdate: (visibleText: String) -> Unit,
        onFinished: suspend () -> Unit,
        resumeFromVisibleCount: Int,
    ) {
        // Empty text still produces exactly one update and one finish call, with no delay.
        if (text.isEmpty()) {
            onUpdate(text)
            onFinished()
            return
        }

        val visibleCharacterCount = visibleCharacterCount(text)
        // A resume count above the total is clamped. For example, "ab[cd](u)" has 4 visible
        // characters, so resuming at 10 emits the full text once and finishes with no delay.
        var visibleCount = resumeFromVisibleCount.coerceIn(0, visibleCharacterCount)
        // The bound is inclusive, so a fresh start emits an empty frame first. N visible
        // characters give N+1 frames and N delays; 5 characters at 80ms take 400ms.
        while (visibleCount <= visibleCharacterCount) {
            // Cooperative cancellation point: throws CancellationException if the
            // coroutine has been cancelled, so the animation stops immediately.
            coroutineContext.ensureActive()

            val displayText = markdownSafePrefix(text, visibleCount)
            onUpdate(displayText)

            if (visibleCount == visibleCharacterCount) {
                onFinished()
                return
            }

            delay(timeIntervalMs)
            visibleCount++
        }
    }

    /**
     * Returns the visible character count whose Markdown-safe prefix equals [prefix],
     * or 0 if [prefix] is empty or matches no prefix of [text].
     */
    fun visibleCountForSavedPrefix(text: String, prefix: String): Int {
        if (prefix.isEmpty()) {
            return 0
        }
        val maxVisibleCount = visibleCharacterCount(text)
        // The first match wins, and a prefix that no longer matches the current text restarts the
        // animation from 0.
        for (visibleCount in 0..maxVisibleCount) {
            if (markdownSafePrefix(text, visibleCount) == prefix) {
                return visibleCount
            }
        }
        return 0
    }

    /**
     * If [text] contains a complete `[label](url)` starting at [index], returns
     * a [ParsedLink]. Returns `null` if the character at [index] is not `[`
     * or if the link is malformed (missing `)`).
     */
    private fun parseLink(text: String, index: Int): ParsedLink? {
        if (index >= text.length || text[index] != '[') return null

        // A label ends at the first ']', and a URL ends at the first ')' after '('. Anything after
        // that ')' is counted as plain text.
        val closingBracket = text.indexOf(']', index)
        if (closingBracket == -1) return null

        // Next char must be '('
        if (closingBracket + 1 >= text.length || text[closingBracket + 1] != '(') return null

        val closingParen = text.indexOf(')', closingBracket + 2)
        if (closingParen == -1) return null

        val label = text.substring(index + 1, closingBracket)
        val url = text.substring(closingBracket + 2, closingParen)
        return ParsedLink(label = label, url = url, endIndex = closingParen + 1)
    }

    /**
     * Returns the number of **visible** (non-syntax) characters in [text].
     * Link label characters are counted; link markup (`[`, `]`, `(`, `)`, URL)
     * is excluded.
     */
    private fun visibleCharacterCount(text: String): Int {
        var count = 0
        var i = 0
        while (i < text.length) {
            val link = parseLink(text, i)
            // A '[' that does not start a complete link counts as one plain visible character.
            if (link != null) {
                count += link.label.length
                i = link.endIndex
            } else {
                count += 1
                i++
            }
        }
        return count
    }

    /**
     * Returns [text] with only the first [visibleCount] **visible characters**
     * included. Plain characters are included as-is. Link label characters are
     * included up to the remaining budget, and the full URL is always attached —
     * so partially-typed links still render as valid Markdown with the complete
     * URL, ensuring they can be parsed and styled immediately.
     */
    private fun markdownSafePrefix(text: String, visibleCount: Int): String {
        val result = StringBuilder()
        var remaining = visibleCount
        var i = 0

        // For "Hi [ab](u)" with a count of 4, this yields "Hi [a](u)".
        while (i < text.length && remaining > 0) {
            val link = parseLink(text, i)
            if (link != null) {
                val visibleLabel = link.label.take(remaining)
                // A link with an empty label adds no visible characters and is never emitted, even
                // in the final frame.
                if (visibleLabel.isNotEmpty()) {
                    result.append("[").append(visibleLabel).append("](${link.url})")
                    remaining -= visibleLabel.length
                }
                i = link.endIndex
            } else {
                result.append(text[i])
                remaining -= 1
                i++
            }
        }

        return result.toString()
    }
}
