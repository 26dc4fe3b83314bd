/*
 * Sends a change-mobile-number request through OkGo as a form post of the new number, SMS code and
 * helper id, and reports the outcome to a subclass. Callers subclass it, implement doSuccess to
 * receive the server's message and code, optionally override onError, then call postExecute once
 * per attempt. Results arrive asynchronously through the callback.
 */
package com.torbevo.blbs.task.core

import android.util.Log
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.BaseBean
import com.torbevo.blbs.constant.HttpConstant
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

/**
 * 更换手机号码
 */


abstract class ChangePhoneTask(private val helperId: String,
                               private val newPhone: String,
                               private val code: String) {

    fun postExecute() {
        Log.d(TAG, "\n请求接口 : 更换手机号码" + HttpConstant.MINE_CHANGE_MOBILE
                + "\n帮手ID helperId : " + helperId
                + "\n手机号 newPhone : " + newPhone)
        OkGo.post<BaseBean>(HttpConstant.MINE_CHANGE_MOBILE)
                .params("newAccountNumber", newPhone)
                .params("code", code)
                .params("helperId", helperId)
                .execute(object : JsonCallback<BaseBean>() {
                    override fun onSuccess(response: Response<BaseBean>) {
                        // The server's code is passed on unchecked, so doSuccess must tell success
                        // from a business failure.
                        doSuccess(response.body().message, response.body().code)
                    }

                    override fun onError(response: Response<BaseBean>?) {
                        super.onError(response)
                        // Runs after JsonCallback's own handling, and the exception is null when
                        // the response itself is null.
                        this@ChangePhoneTask.onError(response?.exception)
                    }
                })

    }

    protected abstract fun doSuccess(msg: String?, code: Int)

    protected open fun onError(e: Throwable?) {

    }

    companion object {
        private const val TAG = "ChangePhoneTask"
    }
}
