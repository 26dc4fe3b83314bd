/*
 * Sets or resets the payment password with SMS verification. The IT_SET_PAY_PSD extra chooses the
 * title and the SMS code type. The send view starts a countdown and requests a code, and a shared
 * watcher enables commit once the fields are valid. Commit sends the hashed new password with the
 * SMS code through PayPsdSetTask. On code 0 it records in MMKV that a payment password exists and
 * opens PayPsdSetSuccessActivity. The countdown helper is created in init and cancelled in
 * onDestroy.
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
import com.torbevo.blbs.task.core.SendSmsCodeTask
import com.torbevo.blbs.task.payment.PayPsdSetTask
import com.torbevo.blbs.utils.StringUtils
import com.torbevo.blbs.utils.TimerCountHelp
import com.torbevo.blbs.utils.ToastUtil
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.act_psd_set.*

class SetPayPsdActivity : BaseActivity(), View.OnClickListener {

    private val helperId by lazy {
        MMKV.defaultMMKV().decodeString("userId")
    }

    private val userPhone by lazy {
        MMKV.defaultMMKV().decodeString("userPhone")
    }

    // Built lazily on first use in initView. It fills the now_bind_phone pattern with
    // AppMode.getPhoneStr applied to the stored userPhone.
    private val phone: String by lazy {
        String.format(getString(R.string.now_bind_phone),
            AppMode.getPhoneStr(userPhone)
        )
    }
    private var psdNew: String = ""
    private var smsCode: String = ""
    private var timeUtil: TimerCountHelp? = null
    // The type sent with the SMS request. It stays 0 unless psdType is PSD_SET or PSD_FORGOT.
    private var codeType: Int = 0

    private var psdType: Int = 0//0:默认值，1：设置；2：更改；3：忘记密码
    override fun initLayout(): Int? {
        return R.layout.act_psd_set
    }

    override fun initTitle(): String? {
        return ""
    }

    override fun initView() {
        phone_tv.text = phone
    }

    override fun init() {
        psdType = intent.getIntExtra("IT_SET_PAY_PSD", 0)
        // SMS_CODE_INTERVAL_TIME is multiplied by 1000, so it is read as seconds and passed as
        // milliseconds. The two strings are the counting hint and the idle label.
        timeUtil = TimerCountHelp(
            send_code_tv, AppCons.Core.SMS_CODE_INTERVAL_TIME * 1000L,
            getString(R.string.send_code_last_time_hint), getString(R.string.send_sms_code)
        )
        initPsdTypeAndTitle()
        initListener()
    }

    private fun initListener() {
        iv_back.setOnClickListener(this)
        commit_tv.setOnClickListener(this)
        send_code_tv.setOnClickListener(this)
        psd_et.addTextChangedListener(MyTextWatcher())
        psd_again_et.addTextChangedListener(MyTextWatcher())
        code_et.addTextChangedListener(MyTextWatcher())
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()
            // The helper's isEnabled gates repeated taps, so a new code is requested only when the
            // countdown allows it. The countdown starts before the request is posted.
            R.id.send_code_tv -> if (timeUtil!!.isEnabled) {
                timeUtil!!.start()
                sendCode()
            }
            R.id.commit_tv -> requestCommit()
        }
    }

    private fun initPsdTypeAndTitle() {
        // Other psdType values, including the default 0, set no title here and leave codeType at
        // 0.
        when (psdType) {
            AppCons.Payment.PSD_SET -> {
                setTitleText(getString(R.string.payment_set_psd))
                codeType = AppCons.Core.SEND_CODE_TYPE_SET_PAYMENT_PSD
            }
            AppCons.Payment.PSD_FORGOT -> {
                setTitleText(getString(R.string.forgot_payment_psd))
                codeType = AppCons.Core.SEND_CODE_TYPE_FORGOT_PAYMENT_PSD
            }
        }
    }

    private fun sendCode() {
        object : SendSmsCodeTask(helperId, "", codeType) {
            override fun doSuccess(msg: String?, code: Int) {
                ToastUtil.show(msg)
            }
        }.postExecute()
    }

    private fun requestCommit() {
        // The old-password slot is empty, and the user's SMS code is sent instead.
        object : PayPsdSetTask(helperId, md5(psdNew), "", smsCode, psdType) {
            override fun doSuccess(msg: String?, code: Int) {
                ToastUtil.show(msg)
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

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the field after cancel means the null check stops cancel from running twice on
        // the same helper.
        if (timeUtil != null) {
            timeUtil!!.cancel()
            timeUtil = null
        }
    }

    private inner class MyTextWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            val psdAgain = psd_again_et.text.toString().trim()
            psdNew = psd_et.text.toString().trim()
            smsCode = code_et.text.toString().trim()
            // Commit is enabled only when the trimmed new password equals the repeat, is exactly
            // PSD_LENGTH long and an SMS code is present. The code's length is not checked.
            if (psdNew != psdAgain || psdNew.length != AppCons.Payment.PSD_LENGTH || StringUtils.isEmpty(psdNew) || StringUtils.isEmpty(smsCode)) {
                AppMode.setViewEnable(commit_tv, false)
            } else {
                AppMode.setViewEnable(commit_tv, true)
            }
        }
    }
}
