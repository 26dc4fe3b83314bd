/*
 * Shows system messages (typeCode 1) in a paged RecyclerFragment and opens a notice when one is
 * tapped. A tap shows a non-cancellable dialog and posts getDetail with the notice ids.
 * SystemMessageDetailSubscriber, given this fragment as its request helper, then opens the web
 * page with request code 2, and onActivityResult refreshes the list when that page returns.
 */
package com.torbevo.blbs.fragments

import android.content.Intent
import cn.kt.baselib.utils.defaultScheduler
import com.torbevo.blbs.adapters.MessageAdapter
import com.torbevo.blbs.beans.Message
import com.torbevo.blbs.constant.AppCons
import com.torbevo.blbs.fragments.base.RecyclerFragment
import com.torbevo.blbs.net.Api
import com.tencent.mmkv.MMKV
import io.reactivex.Flowable
import okhttp3.ResponseBody

class SystemMessageFragment : RecyclerFragment<Message>() {
    override fun getAdapter(): MessageAdapter = adapter

    private val adapter = MessageAdapter(mDatas, 1)

    override fun request(): Flowable<ResponseBody> {
        return getData()
    }

    override fun onFirstVisibleToUser() {
        super.onFirstVisibleToUser()
        setEmptyView("暂无系统消息")
        // Registered on first visibility; position indexes mDatas, the list the adapter was built
        // on.
        getAdapter().setOnItemClickListener { adapter, view, position ->
            val message = mDatas[position]
            getDetail(message)
        }
    }

    private fun getData(): Flowable<ResponseBody> {
        // Read again on every page request, unlike the order list's lazy copy, so a changed userId
        // takes effect on the next load.
        val userId = MMKV.defaultMMKV().decodeString("userId")
        return Api.get().post(
                "helper/tUserHelperMerchantNotice/getInfo", mapOf(
                "current" to "${page}",
                "size" to "${AppCons.Request.REQUEST_PAGE_SIZE}",
                "typeCode" to "1",
                "helperId" to userId
        )
        )
    }

    private fun getDetail(message: Message) {
        showDialog(canCancel = false)
        // Both ids are sent through toString, so a null id goes out as the text null.
        Api.get().post(
                "helper/tUserHelperMerchantNotice/getDetail", mapOf(
                "tNoticeId" to message.tNoticeId.toString(),
                "tUserHelperMerchantNoticeId" to message.tUserHelperMerchantNoticeId.toString()
        )
        )
                .defaultScheduler()
                .subscribe(SystemMessageDetailSubscriber(true, this, null, this, message))
    }

    fun onClear() {
        mDatas.clear()
        getAdapter().notifyDataSetChanged()
    }

    // Request code 2 is used when opening the notice detail page; reload the list on return
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2) {
            onRefresh()
        }
    }
}
