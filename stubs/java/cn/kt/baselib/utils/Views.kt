/*
 * Stand-in for the maker's library helpers in cn.kt.baselib.utils: view visibility, screen size,
 * phone calls.
 */
package cn.kt.baselib.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun visible(vararg views: View?) = views.forEach { it?.visible() }

fun gone(vararg views: View?) = views.forEach { it?.gone() }

fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

@JvmName("screenWidthOf")
fun Context.screenWidth(): Int = screenWidth(this)

/** Opens the dialer with the number. */
fun Context.callPhone(phone: String) {
    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

fun Fragment.callPhone(phone: String) = requireContext().callPhone(phone)

fun Fragment.screenWidth(): Int = screenWidth(requireContext())
