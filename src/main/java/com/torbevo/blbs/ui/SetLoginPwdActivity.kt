/*
 * Lets the user set a new login password for the phone number passed in the "phone" extra. Both
 * password fields feed debounced text-change streams that re-run checkState to enable or disable
 * submit. Clicking submit compares the trimmed entries and, only when they match, posts the phone
 * together with the MD5 of the password. On success the screen returns RESULT_OK and finishes, so
 * the verification screen that started it can close as well.
 */
package com.torbevo.blbs.ui

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.bind
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.md5
import com.torbevo.blbs.R
import com.torbevo.blbs.net.Api
import com.torbevo.blbs.net.RespSubscriber
import com.google.gson.JsonObject
import com.jakewharton.rxbinding3.widget.afterTextChangeEvents
import java.util.concurrent.TimeUnit

class SetLoginPwdActivity : TitleActivity(){
    private val phone by lazy { intent.getStringExtra("phone") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_login_pwd)

        // skipInitialValue stops checkState from running on the empty text present when
        // subscribing, and the 200 ms debounce runs one check after a burst of typing rather than
        // one per keystroke.
        findViewById<EditText>(R.id.etPwd).afterTextChangeEvents()
                .skipInitialValue()
                .debounce(200, TimeUnit.MILLISECONDS)
                .defaultScheduler()
                .subscribe {
                    checkState()
                }.bind(this)

        findViewById<EditText>(R.id.etConfirmPwd).afterTextChangeEvents()
                .skipInitialValue()
                .debounce(200, TimeUnit.MILLISECONDS)
                .defaultScheduler()
                .subscribe {
                    checkState()
                }.bind(this)

        findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            val pwd = findViewById<EditText>(R.id.etPwd).text.toString().trim()
            val pwdConfirm = findViewById<EditText>(R.id.etConfirmPwd).text.toString().trim()
            // Both values are trimmed first, so "abc123 " and "abc123" count as equal, and the
            // trimmed value is the one that gets submitted.
            if (pwd != pwdConfirm) {
                Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            submit(pwd)
        }
    }

    // Submit is only enabled when both fields hold at least 6 characters
    private fun checkState() {
        val pwd = findViewById<EditText>(R.id.etPwd).text.toString().trim()
        val pwdConfirm = findViewById<EditText>(R.id.etConfirmPwd).text.toString().trim()
        // Lengths are measured after trimming, so "  12345 " has length 5 and keeps submit
        // disabled even though the raw field holds 8 characters.
        findViewById<TextView>(R.id.tvSubmit).isEnabled =
                pwd.isNotEmpty() && pwd.length >= 6 && pwdConfirm.isNotEmpty() && pwdConfirm.length >= 6
    }

    private fun submit(pwd: String) {
        showDialog()
        // Only the MD5 digest of the password is sent, keyed as "password", and the account is
        // identified by the phone from the intent extra.
        Api.get().post("helper/updatePwdBySms", mapOf("accountNumber" to phone, "password" to pwd.md5()))
                .defaultScheduler()
                .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                    override fun onSuccess(response: JsonObject?, msg: String?) {
                        response as JsonObject
                        Toast.makeText(this@SetLoginPwdActivity, "密码设置成功，请重新登录", Toast.LENGTH_SHORT).show()
                        // RESULT_OK is the value ValidCodeActivity checks for request code 0
                        // before finishing itself.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun showToast(): Boolean {
                        return true
                    }

                })
    }
}
