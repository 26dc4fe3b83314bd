/*
 * Forwards a RespSubscriber's outcomes to caller lambdas: success gets (msg, resp), error gets
 * (code, msg), and showToast returns the errorToast flag as given.
 */
package com.torbevo.blbs.exts

import cn.kt.baselib.net.RequestHelper
import com.torbevo.blbs.net.RespSubscriber
import java.lang.reflect.Type

class ExtsResponseSubscriber(
    private val success: (String?, Any?) -> Unit, private val errorToast: Boolean,
    private val error: (Int,String) -> Unit,
    helper: RequestHelper?,
    type: Type?
) : RespSubscriber<Any>(helper, type) {
    override fun onSuccess(resp: Any?, msg: String?) {
        success.invoke(msg, resp)
    }

    override fun showToast(): Boolean = errorToast
    override fun onError(code: Int, msg: String) {
        // The base handler runs before the error lambda is called.
        super.onError(code, msg)
        error.invoke(code,msg)
    }

}
