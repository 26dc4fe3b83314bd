/*
 * Asks the server whether the helper may withdraw by POSTing helperId to the IS_CAN_WITHDRAW
 * endpoint. Only the reply's message and code are forwarded to doSuccess; no data payload is read,
 * so the subclass learns the answer from the code alone.
 */
package com.torbevo.blbs.task.payment

import android.util.Log

import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.BaseBean
import com.torbevo.blbs.constant.HttpConstant
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

/**
 * 判断帮手是否可以提现
 */
abstract class IsCanWithdrawTask(
    /**
     * 帮手ID
     */
    var helperId: String
) {
    companion object {
        private val TAG = IsCanWithdrawTask::class.java.simpleName
    }


    fun postExecute() {
        Log.d(
            TAG, "\n请求接口 : 获取可提现余额"
                    + HttpConstant.MINE_CAN_WITHDRAW_MONEY
                    + "\n帮手ID helperId : " + helperId
        )
        OkGo.post<BaseBean>(HttpConstant.IS_CAN_WITHDRAW)
            .params("helperId", helperId)
            .execute(object : JsonCallback<BaseBean>() {
                override fun onSuccess(response: Response<BaseBean>?) {
                    // A null response, body or code throws NullPointerException in the callback
                    // instead of calling doSuccess.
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
