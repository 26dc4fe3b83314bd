/*
 * This screen changes the bound phone number: the user types a new number, requests an SMS code
 * for it, types the code and submits. Edits to either field run checkState after a 200 ms pause to
 * switch the submit button on or off. A successful code request disables the get-code button and
 * starts a countdown that turns it back on. A successful update stores the new number under
 * "userPhone", returns RESULT_OK to the caller and closes the screen.
 */
package com.torbevo.blbs.ui.user

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.bind
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.isValidPhone

import com.torbevo.blbs.R
import com.torbevo.blbs.constant.AppCons
import com.torbevo.blbs.net.Api
import com.torbevo.blbs.net.RespSubscriber
import com.google.gson.JsonPrimitive
import com.jakewharton.rxbinding3.widget.afterTextChangeEvents
import com.tencent.mmkv.MMKV

import java.util.concurrent.TimeUnit

class ChangePhoneActivity : TitleActivity() {

    private val userId by lazy { MMKV.defaultMMKV().decodeString("userId") }

    /**
     * Runs for SMS_CODE_INTERVAL_TIME seconds, converted to milliseconds, and ticks once a second.
     * For example, a value of 60 gives 60000 ms.
     */
    private val countDownTimer = object : CountDownTimer(AppCons.Core.SMS_CODE_INTERVAL_TIME * 1000L, 1000L) {
        override fun onFinish() {
            findViewById<TextView>(R.id.tvGetCode).text = "获取验证码"
            findViewById<TextView>(R.id.tvGetCode).isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division drops the fraction, so 59500 ms left shows as 59.
            findViewById<TextView>(R.id.tvGetCode).text = String.format("重新获取(%s)", millisUntilFinished / 1000)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_phone)
        setTitle("修改手机号")
        val phone = MMKV.defaultMMKV().decodeString("userPhone", "")
        findViewById<TextView>(R.id.tvPhone).text = "当前绑定手机号：$phone"
        (findViewById<EditText>(R.id.etPhone).afterTextChangeEvents().skipInitialValue()
                .debounce(200, TimeUnit.MILLISECONDS)
                .defaultScheduler().subscribe {
                    // skipInitialValue stops a check when the subscription starts. The debounce
                    // means a burst of typing causes one check, 200 ms after the last change.
                    checkState()
                }).bind(this)
        (findViewById<EditText>(R.id.etCode).afterTextChangeEvents().skipInitialValue()
                .debounce(200, TimeUnit.MILLISECONDS).defaultScheduler().subscribe {
                    checkState()
                }).bind(this)

        // Validation works on the trimmed text. An empty number and a badly formatted number each
        // get their own toast, and no request is sent for either.
        findViewById<TextView>(R.id.tvGetCode).setOnClickListener {
            val phone = findViewById<EditText>(R.id.etPhone).text.toString().trim()
            if (phone.isEmpty()) {
                Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show()
            } else if (!phone.isValidPhone()) {
                Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show()
            } else {
                sendSms(phone)
            }
        }
        // Submit repeats the format check because checkState only tests that the number is
        // non-empty.
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            val phone = findViewById<EditText>(R.id.etPhone).text.toString().trim()
            if (phone.isEmpty()) {
                Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show()
            } else if (!phone.isValidPhone()) {
                Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show()
            } else {
                submit(phone)
            }
        }
    }

    private fun sendSms(phone: String) {
        showDialog()
        Api.get().post("helper/sendSmsForUpdateTel", mapOf("newAccountNumber" to phone))
                .defaultScheduler()
                .subscribe(object : RespSubscriber<JsonPrimitive>(this, null) {
                    override fun onSuccess(body: JsonPrimitive, msg: String) {
                        Toast.makeText(this@ChangePhoneActivity, "发送成功", Toast.LENGTH_SHORT).show()
                        // The button is disabled before the countdown starts, so the code cannot
                        // be requested again until onFinish re-enables it.
                        findViewById<TextView>(R.id.tvGetCode).isEnabled = false
                        countDownTimer.start()
                    }

                    override fun showToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                    }
                })
    }

    private fun checkState() {
        val phone = findViewById<EditText>(R.id.etPhone).text.toString().trim()
        val yzm = findViewById<EditText>(R.id.etCode).text.toString().trim()
        // For example, if SMS_CODE_LENGTH is 6, typing "12345" keeps submit disabled and a sixth
        // digit enables it.
        findViewById<TextView>(R.id.tvSubmit).isEnabled = phone.isNotEmpty() && yzm.length >= AppCons.Core.SMS_CODE_LENGTH
    }

    private fun submit(phone: String) {
        val yzm = findViewById<EditText>(R.id.etCode).text.toString().trim()
        // The progress dialog is opened with canCancel = false while the update request is in
        // flight.
        showDialog(canCancel = false)
        // The request carries the SMS code as typed at submit time and the userId read from MMKV.
        Api.get().post("helper/updateTel", mapOf("newAccountNumber" to phone, "code" to yzm, "helperId" to userId))
                .defaultScheduler()
                .subscribe(object : RespSubscriber<JsonPrimitive>(this, null) {
                    override fun onSuccess(body: JsonPrimitive, msg: String) {
                        Toast.makeText(this@ChangePhoneActivity, "手机号更换成功", Toast.LENGTH_SHORT).show()
                        // Saving the number here means onCreate shows it as the current number the
                        // next time this screen opens.
                        MMKV.defaultMMKV().encode("userPhone", phone)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun showToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Cancelling the timer stops further onTick and onFinish calls from touching this
            // activity's views after it is destroyed.
            countDownTimer.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
