/*
 * Stand-in for the maker's library helper cn.kt.baselib.utils.SpanBuilder: coloured parts of a text.
 */
package cn.kt.baselib.utils

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

class SpanBuilder(text: CharSequence) {
    private val span = SpannableString(text)

    fun color(context: Context, start: Int, end: Int, colorRes: Int): SpanBuilder {
        span.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /** Text size in sp. */
    fun size(start: Int, end: Int, sp: Int): SpanBuilder {
        span.setSpan(AbsoluteSizeSpan(sp, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun style(start: Int, end: Int, style: Int = Typeface.BOLD): SpanBuilder {
        span.setSpan(StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun build(): CharSequence = span
}
