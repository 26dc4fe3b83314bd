/*
 * Stand-in for the maker's library helpers in cn.kt.baselib.utils: string helpers.
 */
package cn.kt.baselib.utils

import java.security.MessageDigest

/** The MD5 of the text's UTF-8 bytes, 32 lower-case hex digits. */
@JvmName("md5Of")
fun String.md5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

fun md5(text: String): String = text.md5()
