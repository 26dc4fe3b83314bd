/*
 * Submits a withdrawal request. postExecute POSTs the destination account and holder name,
 * helperId, payment password, amount and withdrawal mode, then passes the server's message and
 * code to the subclass's doSuccess. All fields are private and are not changed inside the class,
 * so each call to postExecute on one instance repeats the same withdrawal. Only the password is
 * masked in the log.
 */
package com.torbevo.blbs.task.payment

import android.util.Log

import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.BaseBean
import com.torbevo.blbs.constant.HttpConstant
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

abstract class WithdrawTask(
    /**
     * 提现至账户
     */
    private var account: String?,
    /**
     * 提现至账户真实姓名
     */
    private var accountName: String?,
    /**
     * 帮手ID
     */
    private var helperId: String,
    /**
     * 支付密码
     */
    private var payPassword: String,
    /**
     * 金额
     */
    private var price: Double,
    /**
     * 提现方式
     */
    private var way: Int
) {
    companion object {
        private val TAG = WithdrawTask::class.java.simpleName
    }

    fun postExecute() {
        Log.d(
            TAG, "\n请求接口 : 提现"
                    + HttpConstant.WITHDRAW
                    + "\n提现至账户 account : " + account
                    + "\n提现至账户真实姓名 accountName : " + accountName
                    + "\n帮手ID helperId : " + helperId
                    + "\n支付密码 payPassword : " + "******"
                    + "\n金额 price : " + price
                    + "\n提现方式 way : " + way
        )
        OkGo.post<BaseBean>(HttpConstant.WITHDRAW)
            .params("helperId", helperId)
            .params("account", account)
            .params("accountName", accountName)
            .params("payPassword", payPassword)
            .params("price", price)
            .params("way", way.toString())
            .execute(object : JsonCallback<BaseBean>() {
                override fun onSuccess(response: Response<BaseBean>?) {
                    // A null response, body or code throws NullPointerException rather than
                    // reaching doSuccess.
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
