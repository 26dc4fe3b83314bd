/*
 * Stand-in for the maker's library helpers in cn.kt.baselib.utils: reading Gson objects.
 */
package cn.kt.baselib.utils

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun JsonObject.optString(key: String, default: String = ""): String =
    if (has(key) && !get(key).isJsonNull) get(key).asString else default

fun JsonObject.optDouble(key: String, default: Double = 0.0): Double =
    if (has(key) && !get(key).isJsonNull) get(key).asDouble else default

fun JsonObject.optFloat(key: String, default: Float = 0f): Float =
    if (has(key) && !get(key).isJsonNull) get(key).asFloat else default

fun JsonObject.optJsonArray(key: String): JsonArray =
    if (has(key) && get(key).isJsonArray) getAsJsonArray(key) else JsonArray()
