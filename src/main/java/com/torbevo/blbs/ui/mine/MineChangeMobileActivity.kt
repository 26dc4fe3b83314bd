/*
 * Lets the signed-in user bind a new phone number: it shows the current number, sends an SMS code
 * on request, and submits the new number with the typed code. Both input fields feed one watcher
 * that copies their trimmed text into newPhone and smsCode and turns the commit button on or off.
 * The commit request later reads those two fields. A countdown helper built in init guards the
 * send-code button and is cancelled in onDestroy.
 */
package com.torbevo.blbs.ui.mine

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.torbevo.blbs.R
import com.torbevo.blbs.base.AppMode
import com.torbevo.blbs.base.BaseBackActivity
import com.torbevo.blbs.constant.AppCons
import com.torbevo.blbs.task.core.ChangePhoneTask
import com.torbevo.blbs.task.core.SendSmsCodeTask
import com.torbevo.blbs.utils.TimerCountHelp
import com.torbevo.blbs.utils.ToastUtil
import com.tencent.mmkv.MMKV

class MineChangeMobileActivity : BaseBackActivity(), View.OnClickListener {

    /**
     * Read once on first use, so this screen does not see a user id changed in MMKV after that.
     */
    private val helperId: String by lazy { MMKV.defaultMMKV().decodeString("userId") }

    private var timeUtil: TimerCountHelp? = null

    /**
     * Both fields hold the last trimmed field text written by MyTextwatch and stay empty until a
     * field is edited.
     */
    private var newPhone = ""
    private var smsCode = ""

    override fun initLayout(): Int {
        return R.layout.mine_change_mobile_activity
    }

    override fun initTitle(): String {
        return getString(R.string.set_bind_phone)
    }

    override fun initView() {
        // The stored "userPhone" value is formatted by AppMode.getPhoneStr before it is put into
        // the now_bind_phone template.
        val phone = AppMode.getPhoneStr(MMKV.defaultMMKV().decodeString("userPhone"))
        val mobile = String.format(getString(R.string.now_bind_phone), phone)
        findViewById<TextView>(R.id.tv_mobile).text = mobile
    }

    override fun init() {
        // The interval constant is multiplied by 1000 to give milliseconds, and the helper drives
        // the same send_code_tv view that onClick checks.
        timeUtil = TimerCountHelp(findViewById(R.id.send_code_tv), AppCons.Core.SMS_CODE_INTERVAL_TIME * 1000L, getString(R.string.send_code_last_time_hint), getString(R.string.send_sms_code))
        initListener()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.commit_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.send_code_tv).setOnClickListener(this)

        findViewById<EditText>(R.id.new_phone_et).addTextChangedListener(MyTextwatch())
        findViewById<EditText>(R.id.sms_code_et).addTextChangedListener(MyTextwatch())
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.send_code_tv -> {
                // A code is requested only while the helper reports itself enabled, and the
                // countdown starts before the request is posted.
                if (timeUtil!!.isEnabled) {
                    timeUtil!!.start()
                    requestSendSmsCode()
                }
            }
            R.id.commit_tv -> {
                requestChangePhone()
            }
        }
    }

    /**
     * 发送短信
     */
    private fun requestSendSmsCode() {
        loadingDialog.showProgress()
        object : SendSmsCodeTask(helperId, "", AppCons.Core.SEND_CODE_TYPE_RESET_PHONE) {
            override fun doSuccess(msg: String?, code: Int) {
                loadingDialog.dismissProgress()
                ToastUtil.show(msg)
            }
        }.postExecute()
    }

    /**
     * 绑定手机
     */
    private fun requestChangePhone() {
        loadingDialog.showProgress()
        object : ChangePhoneTask(helperId, newPhone, smsCode) {
            override fun doSuccess(msg: String?, code: Int) {
                loadingDialog.dismissProgress()
                ToastUtil.show(msg)
                // Storing the new number keeps the "userPhone" value that initView formats in step
                // with the change that just succeeded.
                MMKV.defaultMMKV().encode("userPhone", newPhone)
                closeActivity()
            }

            override fun onError(e: Throwable?) {
                ToastUtil.show("修改失败")
                loadingDialog.dismissProgress()
            }
        }.postExecute()
    }

    private inner class MyTextwatch : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable?) {
            newPhone = findViewById<EditText>(R.id.new_phone_et).text.toString().trim()
            smsCode = findViewById<EditText>(R.id.sms_code_et).text.toString().trim()

            // The button is enabled only for an 11-character phone and a non-empty code. For
            // example, "13800000000" with "1234" enables it, while a 10-character number disables
            // it.
            if (!newPhone.isEmpty() && !smsCode.isEmpty() && newPhone.length == 11) {
                AppMode.setViewEnable(findViewById<TextView>(R.id.commit_tv), true)
            } else {
                AppMode.setViewEnable(findViewById<TextView>(R.id.commit_tv), false)
            }
        }
    }


    /**
     * Cancelling and clearing the helper stops the countdown once the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (timeUtil != null) {
            timeUtil!!.cancel()
            timeUtil = null
        }
    }
}
