/*
 * Stand-in for the maker's library helper cn.kt.baselib.utils.SpanBuilder: coloured parts of a text.
 */
package cn.kt.baselib.utils

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

class SpanBuilder(text: CharSequence) {
    private val span = SpannableString(text)

    fun color(context: Context, start: Int, end: Int, colorRes: Int): SpanBuilder {
        span.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun build(): CharSequence = span
}
