/*
 * Removes userId, randomKey, token and userPhone from the default MMKV store, the keys other
 * screens read for the helper's id, then stops UploadLocaltionService.
 */
package com.torbevo.blbs.exts

import android.content.Context
import com.tencent.mmkv.MMKV
import com.torbevo.blbs.catus.service.UploadLocaltionService

/**
 * 清除登录信息，停止位置服务
 */
fun clearLoginInfo(context: Context) {
    MMKV.defaultMMKV().removeValueForKey("userId")
    MMKV.defaultMMKV().removeValueForKey("randomKey")
    MMKV.defaultMMKV().removeValueForKey("token")
    MMKV.defaultMMKV().removeValueForKey("userPhone")
    UploadLocaltionService.stop(context)
}
