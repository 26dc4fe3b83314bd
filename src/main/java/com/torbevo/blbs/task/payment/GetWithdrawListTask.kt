/*
 * Fetches one page of withdrawal records for a helper by POSTing helperId, a page number and a
 * page size, then delivers the record list with the server's message and code to doSuccess. The
 * page number is mutable state: postExecute(current) stores a new page and reuses the same
 * request, so one instance can step through pages across calls.
 */
package com.torbevo.blbs.task.payment

import android.util.Log

import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.payment.WithdrawListResp
import com.torbevo.blbs.constant.HttpConstant
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

abstract class GetWithdrawListTask(
    /**
     * 商户ID
     */
    private val helperId: String,
    /**
     * 页码
     */
    private var current: Int,
    /**
     * 每次请求数量
     */
    private val size: Int
) {
    companion object {
        private val TAG = GetWithdrawListTask::class.java.simpleName
    }

    /**
     * 提领记录
     */
    fun postExecute() {
        Log.d(
            TAG, "\n请求接口 : 获取提现记录"
                    + HttpConstant.WITHDRAW_LIST
                    + "\n商户ID helperId : " + helperId
                    + "\n页码 current : " + current
                    + "\n每次请求数量 size : " + size
        )
        OkGo.post<WithdrawListResp>(HttpConstant.WITHDRAW_LIST)
            .params("helperId", helperId)
            .params("current", current)
            .params("size", size)
            .execute(object : JsonCallback<WithdrawListResp>() {
                override fun onSuccess(response: Response<WithdrawListResp>) {
                    val data = response.body().data
                    // When the body carries no data list, doSuccess is skipped entirely, so the
                    // subclass gets no callback at all for that page.
                    if (data != null) {
                        doSuccess(data, response.body().message, response.body().code)
                    }
                }
            })
    }

    fun postExecute(current: Int) {
        // The page is stored before the request so that both the log and the params read it. For
        // example, postExecute(2) sends current=2, and later plain postExecute calls keep sending
        // 2.
        this.current = current
        postExecute()
    }

    /**
     * 回调
     */
    protected abstract fun doSuccess(resp: List<WithdrawListResp.DataBean>, msg: String?, code: Int)
}
