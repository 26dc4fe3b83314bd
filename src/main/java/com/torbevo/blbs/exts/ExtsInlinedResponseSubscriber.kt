/*
 * Adapts a RespSubscriber to a caller lambda: onSuccess passes the message first and the response
 * second, and showToast returns the errorToast flag as given.
 */
package com.torbevo.blbs.exts

import cn.kt.baselib.net.RequestHelper
import com.torbevo.blbs.net.RespSubscriber
import java.lang.reflect.Type

class ExtsInlinedResponseSubscriber(
    private val success: (String?, Any?) -> Unit,
    private val errorToast: Boolean,
    helper: RequestHelper?,
    type: Type?
) : RespSubscriber<Any>(helper, type) {
    override fun onSuccess(resp: Any?, msg: String?) {
        success.invoke(msg, resp)
    }

    override fun showToast(): Boolean = errorToast
}
