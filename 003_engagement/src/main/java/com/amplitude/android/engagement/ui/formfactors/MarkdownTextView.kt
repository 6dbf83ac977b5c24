/*
 * Shows Markdown in Compose through a wrapped Android TextView. The factory sets text size,
 * colour, alignment, line spacing, link handling and font weight once. The update block renders
 * the markdown with a Markwon instance from getMarkwon, linkifies plain web URLs while keeping the
 * markdown links, and reapplies spacing and gravity. When onLinkTap is given, it then swaps each
 * URLSpan for a LinkTapURLSpan. That swap comes last so it sees links from both Markwon and
 * linkify.
 */
package com.amplitude.android.engagement.ui.formfactors

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.widget.TextView

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.util.LinkifyCompat

import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonSpansFactory
import io.noties.markwon.core.CorePlugin
import io.noties.markwon.ext.strikethrough.StrikethroughPlugin
import io.noties.markwon.ext.tables.TablePlugin
import io.noties.markwon.ext.tasklist.TaskListPlugin

/**
 * Copies the text into a new builder and moves each given span onto a LinkTapURLSpan with the same
 * url, range and flags. Start, end and flags are read from the original spanned, which still holds
 * the span after it is removed from the copy.
 */
private fun replaceUrlSpansWithLinkTap(
    spanned: Spanned,
    urlSpans: Array<URLSpan>,
    onLinkTap: (String) -> Unit,
): SpannableStringBuilder {
    val builder = SpannableStringBuilder(spanned)
    for (span in urlSpans) {
        builder.removeSpan(span)
        builder.setSpan(
            LinkTapURLSpan(span.url, onLinkTap),
            spanned.getSpanStart(span),
            spanned.getSpanEnd(span),
            spanned.getSpanFlags(span),
        )
    }
    return builder
}

@Suppress("UseKtx")
private fun TextView.applyLineSpacingAndGravity(
    textSize: Float,
    lineSpacingMultiplier: Float,
    textAlign: Int,
    density: Float,
) {
    // The extra term is zero, so line spacing comes only from the multiplier.
    setLineSpacing(0f, lineSpacingMultiplier)
    // The minimum height is one spaced line in pixels: textSize times density times the
    // multiplier. For example, 16 × 2.0 × 1.5 = 48.
    minHeight = (textSize * density * lineSpacingMultiplier).toInt()

    // Maps the view's text alignment to horizontal gravity. Any value not listed, such as
    // TEXT_ALIGNMENT_GRAVITY, falls back to START.
    val gravity =
        when (textAlign) {
            android.view.View.TEXT_ALIGNMENT_CENTER -> android.view.Gravity.CENTER_HORIZONTAL
            android.view.View.TEXT_ALIGNMENT_VIEW_END -> android.view.Gravity.END
            android.view.View.TEXT_ALIGNMENT_VIEW_START -> android.view.Gravity.START
            else -> android.view.Gravity.START
        }
    // Always centres the text vertically within the view, including when only minHeight sets its
    // size.
    this.gravity = gravity or android.view.Gravity.CENTER_VERTICAL
}

/**
 * textAlign takes View.TEXT_ALIGNMENT_* constants. When onLinkTap is null, links keep the
 * LinkMovementMethod's normal URLSpan click handling.
 */
@Composable
fun MarkdownText(
    markdown: String,
    modifier: Modifier,
    textColor: Color,
    linkTextColor: Color,
    textAlign: Int,
    textSize: Float,
    fontWeight: FontWeight?,
    typeface: Typeface?,
    lineSpacingMultiplier: Float = 1.5f,
    onLinkTap: ((String) -> Unit)?,
) {
    // Read during composition because the update lambda is not composable and still needs a
    // context for Markwon and display density.
    val ctx = LocalContext.current

    // The factory builds the view once, while update runs after it and again when its inputs
    // change, so the markdown is re-rendered only in update.
    AndroidView(
        factory = { context ->
            TextView(context).apply {
                this.textSize = textSize
                setTextColor(textColor.toArgb())
                textAlignment = textAlign
                applyLineSpacingAndGravity(textSize, lineSpacingMultiplier, textAlign, context.resources.displayMetrics.density)
                movementMethod = LinkMovementMethod.getInstance()
                linksClickable = true
                setLinkTextColor(linkTextColor.toArgb())

                this.typeface = typeface
                // API 28 and up accept a numeric weight; older versions only have NORMAL or BOLD,
                // so weights of 500 and above become bold. A null weight keeps the typeface's own.
                if (fontWeight == null) {
                    // keep the typeface as given
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    this.typeface = Typeface.create(this.typeface, fontWeight.weight, false)
                } else {
                    val typefaceStyle =
                        when {
                            fontWeight.weight < 500 -> Typeface.NORMAL
                            else -> Typeface.BOLD
                        }
                    setTypeface(this.typeface, typefaceStyle)
                }
            }
        },
        modifier = modifier,
        update = { tv ->
            val markwon = getMarkwon(context = ctx, linkColor = linkTextColor)
            markwon.setMarkdown(tv, markdown)
            // Turn plain web URLs in the rendered text into links. Linkify removes the URLSpans
            // already on the text, so Markwon's markdown links are set again after it.
            val rendered = tv.text as? Spannable
            val markdownLinks = rendered?.run {
                // The ranges are captured now, since a span that Linkify has removed no longer has
                // a start or end to read.
                getSpans(0, length, URLSpan::class.java).map { Triple(it, getSpanStart(it), getSpanEnd(it)) }
            }.orEmpty()
            LinkifyCompat.addLinks(tv, Linkify.WEB_URLS)
            markdownLinks.forEach { (span, start, end) -> rendered?.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            tv.applyLineSpacingAndGravity(textSize, lineSpacingMultiplier, textAlign, ctx.resources.displayMetrics.density)

            // Replace URLSpans with LinkTapURLSpan so taps are routed to onLinkTap.
            if (onLinkTap != null && tv.text is Spanned) {
                val spanned = tv.text as Spanned
                val existing = spanned.getSpans(0, spanned.length, URLSpan::class.java)
                // Skips rebuilding the text when there are no links to reroute.
                if (existing.isNotEmpty()) {
                    // Setting the text replaces the rendered spannable; the builder copy keeps all
                    // of Markwon's other spans.
                    tv.text = replaceUrlSpansWithLinkTap(spanned, existing, onLinkTap)
                }
            }
        },
    )
}

/**
 * Builds a new Markwon on every call, with core, table, task-list, strikethrough and web-URL
 * linkify plugins. The custom plugin adds a ForegroundColorSpan in linkColor to every markdown
 * Link node, alongside the default link spans.
 */
fun getMarkwon(context: Context, linkColor: Color): Markwon {
    return Markwon
        .builder(context)
        .usePlugin(CorePlugin.create())
        .usePlugin(TablePlugin.create(context))
        .usePlugin(TaskListPlugin.create(context))
        .usePlugin(StrikethroughPlugin.create())
        .usePlugin(io.noties.markwon.linkify.LinkifyPlugin.create(Linkify.WEB_URLS))
        .usePlugin(
            object : AbstractMarkwonPlugin() {
                override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {
                    builder.appendFactory(
                        org.commonmark.node.Link::class.java,
                    ) { _, _ -> arrayOf(ForegroundColorSpan(linkColor.toArgb())) }
                }
            },
        ).build()
}
