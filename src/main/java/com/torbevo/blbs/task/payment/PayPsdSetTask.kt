/*
 * Sets or changes the helper's payment password. postExecute POSTs helperId, the new and old
 * passwords, a verification code and a mode number, then hands the server's message and code to
 * doSuccess. All four string fields are always sent, whatever the mode. The passwords and the code
 * appear only as masks in the log output.
 */
package com.torbevo.blbs.task.payment

import android.util.Log

import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.BaseBean
import com.torbevo.blbs.constant.HttpConstant
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

/**
 * 支付密码设置任务
 */
abstract class PayPsdSetTask(
    /**
     * 帮手ID
     */
    var helperId: String,
    /**
     * 新密码
     */
    var newPayPassword: String,
    /**
     * 原密码
     */
    var oldPayPassword: String,
    /**
     * 验证码
     */
    var code: String,
    /**
     * 设置方式
     */
    way: Int
) {

    companion object {
        private val TAG = PayPsdSetTask::class.java.simpleName
    }
    /**
     * 设置方式
     */
    var way: Int? = way

    fun postExecute() {
        Log.d(
            TAG, "\n请求接口 : 支付密码设置" + HttpConstant.SET_PAYMENT_PSD
                    + "\n用户ID helperId : " + helperId
                    + "\n新支付密码 newPayPassword : " + "******"
                    + "\n原支付密码 oldPayPassword : " + "******"
                    + "\n验证码 code : " + "******"
                    + "\n设置方式 way : " + way
        )
        OkGo.post<BaseBean>(HttpConstant.SET_PAYMENT_PSD)
            .params("helperId", helperId)
            .params("newPayPassword", newPayPassword)
            .params("oldPayPassword", oldPayPassword)
            .params("code", code)
            .params("way", way.toString())
            .execute(object : JsonCallback<BaseBean>() {
                override fun onSuccess(response: Response<BaseBean>?) {
                    // A null response, body or code throws NullPointerException inside the
                    // callback, so doSuccess always receives a real code.
                    doSuccess(
                        response?.body()?.message,
                        response?.body()?.code ?: throw NullPointerException()
                    )
                }
            })
    }

    /**
     * 回调
     */
    protected abstract fun doSuccess(msg: String?, code: Int)
}
