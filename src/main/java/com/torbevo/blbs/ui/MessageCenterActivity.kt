/*
 * Shows a two-tab message center and lets the user clear the messages of the current tab. A
 * FragmentPagerAdapter puts order messages at tab 0 and system messages on every other tab, with
 * the tab titles taken from a string array. The clear button opens a confirm dialog, and
 * confirming calls clearMsgs. That method posts a delete request keyed by the tab index. On
 * success it tells the matching fragment to empty itself.
 */
package com.torbevo.blbs.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.widget.Toast

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler

import com.torbevo.blbs.R
import com.torbevo.blbs.dialogs.ConfirmDialog
import com.torbevo.blbs.fragments.OrderMessageFragment
import com.torbevo.blbs.fragments.SystemMessageFragment
import com.torbevo.blbs.net.Api
import com.torbevo.blbs.net.RespSubscriber
import com.google.gson.JsonPrimitive
import com.tencent.mmkv.MMKV

import kotlinx.android.synthetic.main.activity_message_center.*

import org.jetbrains.anko.support.v4.withArguments

class MessageCenterActivity : BaseActivity() {
    internal val titles: Array<String> by lazy {
        resources.getStringArray(R.array.msg_type)
    }

    private val pageAdapter by lazy {
        object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // Only position 0 maps to the order list, so any title beyond the second would
                // also show system messages.
                return if (position == 0) OrderMessageFragment() else SystemMessageFragment()
            }

            override fun getCount()= titles.size

            override fun getPageTitle(position: Int): CharSequence? = titles[position]
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_center)
        // Keeping every page alive keeps both fragments inside supportFragmentManager, which the
        // success handler searches to call onClear.
        mViewPager.offscreenPageLimit = titles.size
        mViewPager.adapter = pageAdapter
        mTabLayout.setViewPager(mViewPager)

        tv_back.setOnClickListener { onBackPressed() }
        tv_clear.setOnClickListener {
            val currentItem = mViewPager.currentItem
            val dialog = ConfirmDialog()
            dialog.withArguments(
                    "msg" to if (currentItem == 0) "确认要清空订单消息吗？" else "确认要清空系统消息吗？"
            )
            // Only button 1 is treated as confirmation; any other button closes the dialog without
            // clearing.
            dialog.setDialogListener { button, _ ->
                if (button == 1)
                    clearMsgs()
            }
            dialog.show(supportFragmentManager, "cc")

        }
    }

    internal fun clearMsgs() {
        showDialog(canCancel = false)
        // The tab index is captured once and sent as typeCode, so the order tab sends "0". The
        // same value later picks the fragment, so switching tabs mid-request still clears the list
        // that was deleted.
        val currentItem = mViewPager.currentItem
        val userId = MMKV.defaultMMKV().decodeString("userId")
        Api.get().post("helper/tUserHelperMerchantNotice/delete", mapOf(
                "helperId" to userId,
                "typeCode" to currentItem.toString()
        ))
                .defaultScheduler()
                .subscribe(object : RespSubscriber<JsonPrimitive>(this, null) {
                    override fun showToast() = true
                    override fun onSuccess(response: JsonPrimitive?, msg: String?) {
                        Toast.makeText(this@MessageCenterActivity, "清空成功", Toast.LENGTH_SHORT).show()
                        // This checks every attached fragment and clears only those whose type
                        // matches the captured tab.
                        supportFragmentManager.fragments.forEach {
                            if (currentItem == 0) {
                                if (it is OrderMessageFragment)
                                    it.onClear()
                            } else {
                                if (it is SystemMessageFragment)
                                    it.onClear()
                            }
                        }
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                    }
                })
    }
}
