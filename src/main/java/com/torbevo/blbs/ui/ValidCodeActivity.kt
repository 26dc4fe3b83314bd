/*
 * Verifies an SMS code for the phone number in the "phone" extra before letting the user choose a
 * new password. A countdown of SMS_CODE_INTERVAL_TIME seconds starts in onCreate and again after
 * each successful resend, and it keeps the resend button disabled until onFinish. A completed code
 * entry is checked with the server, and on success SetLoginPwdActivity is started with request
 * code 0. When that screen returns RESULT_OK, this one passes RESULT_OK up and finishes.
 */
package com.torbevo.blbs.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.view.PasswordInputEdt
import com.torbevo.blbs.R
import com.torbevo.blbs.constant.AppCons
import com.torbevo.blbs.net.Api
import com.torbevo.blbs.net.RespSubscriber
import com.google.gson.JsonPrimitive
import com.google.gson.JsonObject
import org.jetbrains.anko.startActivityForResult

class ValidCodeActivity : TitleActivity() {
    private val phone by lazy { intent.getStringExtra("phone") }
    /**
     * The duration is converted from seconds to milliseconds and ticks come once per second. The
     * timer is created with the activity but only started after setContentView, so the
     * findViewById calls in its callbacks find the inflated layout.
     */
    private val countDownTimer = object : CountDownTimer(AppCons.Core.SMS_CODE_INTERVAL_TIME * 1000L, 1000L) {
        override fun onFinish() {
            findViewById<TextView>(R.id.tvSendCodeView).run {
                text = "重新发送验证码"
                isEnabled = true
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.tvSendCodeView).run {
                // Integer division truncates the remaining time, so 59,400 ms left is shown as
                // 59s.
                text = "${millisUntilFinished / 1000}s可重发"
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_valid_code)
        findViewById<TextView>(R.id.tv_tip2).text = "验证码已发送至$phone"
        val pwdView = findViewById<PasswordInputEdt>(R.id.codeView)
        pwdView.setOnInputOverListener(object : PasswordInputEdt.onInputOverListener {
            override fun onInputOver(p0: String?) {
                // Completion of the code entry goes straight to a server check, while the empty
                // onInputChange leaves partial input unchecked.
                checkSms(p0.toString())
            }

            override fun onInputChange(p0: String?) {
            }
        })
        findViewById<TextView>(R.id.tvSendCodeView).setOnClickListener {
            sendSms()
        }
        findViewById<TextView>(R.id.tvNotGetCode).setOnClickListener {
        }
        // No SMS is sent from here. The button starts disabled and only becomes usable after the
        // first countdown's onFinish.
        findViewById<TextView>(R.id.tvSendCodeView).run {
            isEnabled = false
        }
        countDownTimer.start()
    }

    private fun sendSms() {
        showDialog(canCancel = false)
        // This endpoint takes the number under "telephoneNumber", while checkCode and the password
        // update use "accountNumber".
        Api.get().post("helper/sendSmsForUpdatePwd", mapOf("telephoneNumber" to phone))
                .defaultScheduler()
                .subscribe(object : RespSubscriber<JsonPrimitive>(this, null) {
                    override fun onSuccess(response: JsonPrimitive?, msg: String?) {
                        response as JsonPrimitive
                        Toast.makeText(this@ValidCodeActivity, "发送成功", Toast.LENGTH_SHORT).show()
                        findViewById<TextView>(R.id.tvSendCodeView).run {
                            isEnabled = false
                        }
                        // A successful resend disables the button and restarts the full interval.
                        // After a failed send the button stays enabled, so the user can retry at
                        // once.
                        countDownTimer.start()
                    }

                    override fun showToast(): Boolean {
                        return true
                    }

                })
    }

    private fun checkSms(code: String) {
        showDialog(canCancel = false)
        Api.get().post("helper/checkCode", mapOf("accountNumber" to phone, "code" to code))
                .defaultScheduler()
                .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                    override fun onSuccess(response: JsonObject?, msg: String?) {
                        response as JsonObject
                        // Request code 0 is the value onActivityResult matches before closing this
                        // screen.
                        startActivityForResult<SetLoginPwdActivity>(0, "phone" to phone)
                    }

                    override fun showToast(): Boolean {
                        return true
                    }

                })
    }

    // Request code 0 is the password-setting screen; close this one once it succeeds
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other outcome, such as backing out of the password screen, leaves this screen open
        // so the code can be entered again.
        if(requestCode == 0 && resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Cancelling stops any pending ticks, so the timer does not keep updating views after
            // the activity is destroyed.
            countDownTimer.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
