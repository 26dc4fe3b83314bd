/*
 * Handles the reply to a system-notice detail request. On success it builds the page URL from
 * Api.HTML_URL, the notice id and the stored user id, then opens WebViewActivity from the fragment
 * with the message title and request code 2, which the fragment watches for.
 */
package com.torbevo.blbs.fragments

import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.net.RequestHelper
import com.torbevo.blbs.beans.Message
import com.torbevo.blbs.net.Api
import com.torbevo.blbs.net.RespSubscriber
import com.google.gson.JsonObject
import com.tencent.mmkv.MMKV
import java.lang.reflect.Type
import org.jetbrains.anko.internals.AnkoInternals

class SystemMessageDetailSubscriber(
        private val errorToast: Boolean,
        helper: RequestHelper?,
        type: Type?,
        private val fragment: SystemMessageFragment,
        private val message: Message
) : RespSubscriber<JsonObject>(helper, type) {
    override fun onSuccess(resp: JsonObject?, msg: String?) {
        // The cast throws ClassCastException if resp is null.
        val jsonObject = resp as JsonObject
        val id = MMKV.defaultMMKV().decodeString("userId")
        // With tNoticeId 5 and user id u1 the suffix is &id=5&isStart=1&pushId=u1; a missing user
        // id is appended as the text null.
        val url = Api.HTML_URL.format("6") + "&id=" + message.tNoticeId + "&isStart=1&pushId=" + id
        fragment.startActivityForResult(
                AnkoInternals.createIntent(
                        fragment.requireActivity(),
                        WebViewActivity::class.java,
                        arrayOf("url" to url, "title" to message.title.toString())
                ),
                2
        )
    }

    override fun showToast(): Boolean = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
    }
}
