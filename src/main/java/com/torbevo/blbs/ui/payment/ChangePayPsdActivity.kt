/*
 * Lets a user who already has a payment password replace it. The three password fields share one
 * watcher that enables the submit view only when the input passes the length and match checks.
 * Submitting sends the hashed new and old passwords through PayPsdSetTask. On code 0 it records in
 * MMKV that a payment password exists, opens PayPsdSetSuccessActivity with the same type value and
 * closes itself.
 */
package com.torbevo.blbs.ui.payment

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import cn.kt.baselib.utils.md5

import com.torbevo.blbs.R
import com.torbevo.blbs.base.AppMode
import com.torbevo.blbs.base.BaseActivity
import com.torbevo.blbs.constant.AppCons
import com.torbevo.blbs.task.payment.PayPsdSetTask
import com.torbevo.blbs.utils.StringUtils
import com.torbevo.blbs.utils.ToastUtil
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.act_psd_change.*

class ChangePayPsdActivity : BaseActivity(), View.OnClickListener {

    // Fixed at 2 by initData. It is sent both as the task's type argument and as the
    // IT_SET_PAY_PSD extra, so the success screen picks its text from it.
    private var psdType: Int = 0
    private var psdOld: String? = null
    private var psdNew: String? = null

    // Read from MMKV only once, on the first commit. It can be null if no userId was stored.
    private val helperId by lazy {
        MMKV.defaultMMKV().decodeString("userId")
    }

    override fun initLayout(): Int? {
        return R.layout.act_psd_change
    }

    override fun initTitle(): String {
        return getString(R.string.payment_change_pwd)
    }

    override fun initView() {

    }

    override fun init() {
        initData()
        initListener()
    }


    private fun initListener() {
        iv_back.setOnClickListener(this)
        commit_tv.setOnClickListener(this)
        psd_et.addTextChangedListener(MyTextWatcher())
        psd_again_et.addTextChangedListener(MyTextWatcher())
        old_psd_et.addTextChangedListener(MyTextWatcher())
    }

    private fun initData() {
        psdType = 2
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.commit_tv -> requestCommit()
            R.id.iv_back -> finish()
        }
    }

    private fun requestCommit() {
        // The old password goes in the task's second hashed slot and the SMS code is empty.
        // SetPayPsdActivity does the reverse: it sends an empty old password and a typed code.
        object : PayPsdSetTask(helperId, md5(psdNew), md5(psdOld), "", psdType) {
            override fun doSuccess(msg: String?, code: Int) {
                ToastUtil.show(msg)
                // Only code 0 counts as success. Any other code just shows the server message and
                // keeps the screen open.
                if (code == 0) {
                    MMKV.defaultMMKV().encode("IS_HAVE_PAY_PWD", true)
                    val intent = Intent(mContext, PayPsdSetSuccessActivity::class.java)
                    intent.putExtra("IT_SET_PAY_PSD", psdType)
                    startActivity(intent)
                    finish()
                }
            }
        }.postExecute()
    }

    private inner class MyTextWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            psdOld = old_psd_et.text.toString().trim()
            psdNew = psd_et.text.toString().trim()
            val psdAgain = psd_again_et.text.toString().trim()
            // Commit stays disabled unless the trimmed new password matches the repeat and is
            // exactly PSD_LENGTH long, and the old one is at least that long. For example, if
            // PSD_LENGTH were 6, entering 123456 twice with an old password of 12345 would still
            // disable it.
            if (psdNew != psdAgain || StringUtils.isEmpty(psdNew) || psdNew!!.length != AppCons.Payment.PSD_LENGTH || StringUtils.isEmpty(psdOld) || psdOld!!.length < AppCons.Payment.PSD_LENGTH) {
                AppMode.setViewEnable(commit_tv, false)
            } else {
                AppMode.setViewEnable(commit_tv, true)
            }
        }
    }
}
