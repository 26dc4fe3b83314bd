/*
 * Stand-in for the maker's library helpers in cn.kt.baselib.utils: text, numbers and times.
 */
package cn.kt.baselib.utils

import java.security.MessageDigest
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The MD5 of the text's UTF-8 bytes, 32 lower-case hex digits. */
@JvmName("md5Of")
fun String.md5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

fun md5(text: String?): String = (text ?: "").md5()

/** 13800000001 -> 138****0001; anything not 11 long stays as it is. */
fun String?.hidePhone(): String = if (this != null && length == 11) substring(0, 3) + "****" + substring(7) else this ?: ""

/** 张三丰 -> 张**: the first character stays. */
fun String?.hideName(): String = if (this.isNullOrEmpty()) "" else this[0] + "*".repeat(length - 1)

/** A number by a DecimalFormat pattern; null counts as 0. */
fun Number?.format(pattern: String = "#0.00"): String = DecimalFormat(pattern).format(this ?: 0)

/** Milliseconds as a date text. */
fun Long.toTime(pattern: String = "yyyy-MM-dd HH:mm:ss"): String = SimpleDateFormat(pattern, Locale.CHINA).format(this)

/** A "yyyy-MM-dd HH:mm:ss" text (or a prefix of it) as milliseconds; 0 when it can't be read. */
fun String?.parserTime(pattern: String = "yyyy-MM-dd HH:mm:ss"): Long {
    if (this.isNullOrEmpty()) return 0
    return try {
        SimpleDateFormat(pattern.substring(0, minOf(pattern.length, length)), Locale.CHINA).parse(this)?.time ?: 0
    } catch (e: Exception) {
        0
    }
}

@JvmName("hidePhoneOf")
fun hidePhone(phone: String?): String = phone.hidePhone()

/** A date text by its pattern as a Date. */
fun parserDate(text: String, pattern: String = "yyyy-MM-dd HH:mm:ss"): Date = SimpleDateFormat(pattern, Locale.CHINA).parse(text)!!

@JvmName("formatOf")
fun format(number: Number?, pattern: String = "#0.00"): String = number.format(pattern)

/** An 11-digit mainland mobile number. */
fun String.isValidPhone(): Boolean = matches(Regex("1[3-9]\\d{9}"))

/** Writes a value to the log. */
fun log(value: Any?) {
    android.util.Log.d("log", value.toString())
}

fun log(context: android.content.Context, value: Any?) {
    android.util.Log.d(context.javaClass.simpleName, value.toString())
}
