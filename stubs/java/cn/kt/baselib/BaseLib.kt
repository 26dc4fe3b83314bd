/*
 * Stand-in for the maker's library entry cn.kt.baselib.BaseLib: the application context the library
 * helpers use, set by the app at start.
 */
package cn.kt.baselib

import android.content.Context

object BaseLib {
    var context: Context? = null
}
