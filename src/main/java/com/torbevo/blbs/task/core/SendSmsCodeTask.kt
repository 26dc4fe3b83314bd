/*
 * Requests an SMS verification code by form-posting helper id, phone and type through OkGo, then
 * hands the server's message and code to the subclass's doSuccess. Subclasses supply doSuccess and
 * call postExecute. Only the success path is forwarded.
 */
package com.torbevo.blbs.task.core

import android.util.Log
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.BaseBean
import com.torbevo.blbs.constant.HttpConstant
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

/**
 * 发送验证码
 */

abstract class SendSmsCodeTask(val helperId: String,
                               val phone: String,
                               val type: Int) {

    fun postExecute() {
        Log.d(TAG, "\n请求接口 : 发送验证码 " + HttpConstant.LOGIN_REGISTERED_SMS
                + "\n帮手ID helperId : " + helperId
                + "\n手机号 phone : " + phone
                + "\n类型 type : " + type)
        OkGo.post<BaseBean>(HttpConstant.LOGIN_REGISTERED_SMS)
                .params("helperId", helperId)
                .params("phone", phone)
                .params("type", type)
                .execute(object : JsonCallback<BaseBean>() {
                    override fun onSuccess(response: Response<BaseBean>?) {
                        // If the response or its body is null, a NullPointerException is thrown
                        // instead of calling doSuccess, while message alone may be null.
                        doSuccess(response?.body()?.message, response?.body()?.code
                                ?: throw NullPointerException())
                    }
                })

    }

    protected abstract fun doSuccess(msg: String?, code: Int)

    companion object {
        private const val TAG = "SendSmsCodeTask"
    }
}
