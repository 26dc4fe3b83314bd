package com.torbevo.blbs.exts

import android.content.Context
import com.tencent.mmkv.MMKV

/**
 * 清除登录信息
 */
fun clearLoginInfo(context: Context) {
    MMKV.defaultMMKV().removeValueForKey("userId")
    MMKV.defaultMMKV().removeValueForKey("randomKey")
    MMKV.defaultMMKV().removeValueForKey("token")
    MMKV.defaultMMKV().removeValueForKey("userPhone")
}
