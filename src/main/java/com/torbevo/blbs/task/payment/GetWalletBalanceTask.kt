/*
 * Asks the server for the helper's withdrawable balance with a single POST carrying helperId. It
 * then passes the parsed MineCanWithdrawMoneyBean, with its message and code, to the subclass's
 * doSuccess. Call postExecute after construction; the result comes back asynchronously through the
 * OkGo callback.
 */
package com.torbevo.blbs.task.payment

import android.util.Log

import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.mine.MineCanWithdrawMoneyBean
import com.torbevo.blbs.constant.HttpConstant
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

/**
 * 获取可提现余额
 */
abstract class GetWalletBalanceTask(
    /**
     * 帮手ID
     */
    var helperId: String
) {
    companion object {
        private val TAG = GetWalletBalanceTask::class.java.simpleName
    }


    fun postExecute() {
        Log.d(
            TAG, "\n请求接口 : 获取可提现余额"
                    + HttpConstant.MINE_CAN_WITHDRAW_MONEY
                    + "\n帮手ID helperId : " + helperId
        )
        OkGo.post<MineCanWithdrawMoneyBean>(HttpConstant.MINE_CAN_WITHDRAW_MONEY)
            .params("helperId", helperId)
            .execute(object : JsonCallback<MineCanWithdrawMoneyBean>() {
                override fun onSuccess(response: Response<MineCanWithdrawMoneyBean>?) {

                    // The bean and the message may reach doSuccess as null, but a null response,
                    // body or code throws NullPointerException inside the callback, and doSuccess
                    // is never reached.
                    doSuccess(
                        response?.body(),
                        response?.body()?.message,
                        response?.body()?.code ?: throw NullPointerException()
                    )
                }
            })
    }

    /**
     * 回调
     */
    protected abstract fun doSuccess(resp: MineCanWithdrawMoneyBean?, msg: String?, code: Int)
}
