/*
 * Lists order messages in a paged RecyclerFragment. request() posts the getInfo call with typeCode
 * 0 for the current page and the stored user, and onClear empties mDatas, the list the adapter was
 * built on, then redraws.
 */
package com.torbevo.blbs.fragments

import com.torbevo.blbs.adapters.MessageAdapter
import com.torbevo.blbs.beans.Message
import com.torbevo.blbs.constant.AppCons
import com.torbevo.blbs.fragments.base.RecyclerFragment
import com.torbevo.blbs.net.Api
import com.tencent.mmkv.MMKV
import io.reactivex.Flowable
import okhttp3.ResponseBody

class OrderMessageFragment : RecyclerFragment<Message>() {
    override fun getAdapter(): MessageAdapter = adapter

    /**
     * Read from the default MMKV store only once, on first use, so a later change to userId is not
     * seen by this fragment.
     */
    private val userId by lazy {
        MMKV.defaultMMKV().decodeString("userId")
    }

    private val adapter = MessageAdapter(mDatas)

    override fun request(): Flowable<ResponseBody> {
        return getData()
    }

    override fun onFirstVisibleToUser() {
        super.onFirstVisibleToUser()
        setEmptyView("暂无订单消息")
    }

    private fun getData(): Flowable<ResponseBody> {
        return Api.get().post(
            "helper/tUserHelperMerchantNotice/getInfo", mapOf(
                "current" to "${page}",
                "size" to "${AppCons.Request.REQUEST_PAGE_SIZE}",
                "typeCode" to "0",
                "helperId" to userId
            )
        )
    }

    fun onClear(){
        mDatas.clear()
        getAdapter().notifyDataSetChanged()
    }
}
