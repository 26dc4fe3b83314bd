/*
 * Stand-in for the maker's library helpers in cn.kt.baselib.utils: reading Gson objects.
 */
package cn.kt.baselib.utils

import com.google.gson.JsonObject

fun JsonObject.optString(key: String, default: String = ""): String =
    if (has(key) && !get(key).isJsonNull) get(key).asString else default
