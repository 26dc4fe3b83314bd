/*
 * Sends one form POST that binds a payout account to the helper ID, along with the account
 * holder's name, a verification code and a numeric type, then hands the server's message and code
 * to the subclass. A caller sets the constructor fields and then calls postExecute. The reply
 * arrives asynchronously through the OkGo callback and ends in doSuccess, which each subclass
 * implements.
 */
package com.torbevo.blbs.task.payment

import android.util.Log

import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.BaseBean
import com.torbevo.blbs.constant.HttpConstant
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

abstract class BindOpenPayThirdPartyTask(
    /**
     * 绑定至账户
     */
    var account: String?,
    /**
     * 绑定至账户真实姓名
     */
    var accountName: String?,
    /**
     * 验证码
     */
    var code: String?,
    var helperId: String?,
    /**
     * 类型
     */
    var type: Int
) {
    companion object {
        /**
         * This tag is 23 characters long, which is the maximum Android accepts for log tags on
         * older API levels.
         */
        private const val TAG = "BindOpenPayThirdPartyTa"
    }

    fun postExecute() {
        Log.d(
            TAG, "\n请求接口 : 绑定支付宝或微信"
                    + HttpConstant.BIND_WECHAT_AND_ALIPAY
                    + "\n用户ID helperId : " + helperId
                    + "\n绑定至账户 account : " + account
                    + "\n绑定至账户真实姓名 accountName : " + accountName
                    + "\n验证码 code : " + "******"
                    + "\n类型 type : " + type
        )
        OkGo.post<BaseBean>(HttpConstant.BIND_WECHAT_AND_ALIPAY)
            .params("helperId", helperId)
            .params("account", account)
            .params("accountName", accountName)
            .params("code", code)
            .params("type", type)
            .execute(object : JsonCallback<BaseBean>() {
                override fun onSuccess(response: Response<BaseBean>?) {
                    // A null response is not dereferenced; it is reported as an empty message with
                    // the fixed code 3.
                    if (response == null) {
                        doSuccess("", 3)
                    } else {
                        doSuccess(response.body().message, response.body().code)
                    }
                }
            })
    }

    /**
     * 回调
     */
    protected abstract fun doSuccess(msg: String?, code: Int)
}
