/*
 * Login screen that posts the phone number with either an MD5 of the password or an SMS code, to
 * one of two endpoints chosen by byPassword. tv_switch flips the mode and swaps the password field
 * for the code row. The code button sends an SMS only while the TimerCountHelp button is enabled,
 * and starts the countdown after a successful send. On login success the ids and token go into
 * MMKV and MainActivity opens, where checkLogin reads the same userId.
 */
package com.torbevo.blbs.ui.login

import android.text.TextUtils
import android.view.View
import cn.kt.baselib.utils.md5
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.tencent.mmkv.MMKV
import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseActivity
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.BaseBean
import com.torbevo.blbs.beans.login.LoginBean
import com.torbevo.blbs.constant.AppCons
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.ui.MainActivity
import com.torbevo.blbs.utils.RegexUtil
import com.torbevo.blbs.utils.TimerCountHelp
import com.torbevo.blbs.utils.ToastUtil
import kotlinx.android.synthetic.main.login_activity.*

/**
 * 登录：密码登录或验证码登录
 * */
class LoginActivity : BaseActivity(), View.OnClickListener {
    // true means password mode; tv_switch toggles it and loginApi reads it to pick the endpoint
    // and the credential field.
    private var byPassword = true
    // The countdown button's enabled state doubles as the "may send" flag checked in onClick.
    private val timer: TimerCountHelp by lazy { TimerCountHelp(mContext, tv_getVerificationCode) }

    override fun initLayout(): Int = R.layout.login_activity

    override fun initTitle(): String = "登录"

    override fun initView() {
        tv_login.setOnClickListener(this)
        tv_switch.setOnClickListener(this)
        tv_getVerificationCode.setOnClickListener(this)
        tv_register.setOnClickListener(this)
        tv_forget.setOnClickListener(this)
    }

    override fun init() {
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_login -> loginApi()
            R.id.tv_switch -> {
                byPassword = !byPassword
                et_password.visibility = if (byPassword) View.VISIBLE else View.GONE
                ll_code.visibility = if (byPassword) View.GONE else View.VISIBLE
                tv_switch.text = if (byPassword) "验证码登录" else "密码登录"
            }
            // While the countdown runs the button is disabled, so taps send nothing.
            R.id.tv_getVerificationCode -> if (timer.isEnabled) sendSmsApi()
            R.id.tv_register -> openActivity(LoginRegisteredActivity::class.java)
            R.id.tv_forget -> openActivity(LoginForgetActivity::class.java)
        }
    }

    // Returns the trimmed phone, or null after a toast; both callers stop on null with ?: return.
    private fun checkedPhone(): String? {
        val phone = et_phone.text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show("请输入手机号")
            return null
        }
        if (!RegexUtil.isMobile(phone)) {
            ToastUtil.show("手机号码格式不正确")
            return null
        }
        return phone
    }

    /**
     * 发送登录验证码
     * */
    private fun sendSmsApi() {
        val phone = checkedPhone() ?: return
        OkGo.post<BaseBean>(HttpConstant.LOGIN_REGISTERED_SMS)
            .params("newAccountNumber", phone)
            .params("type", 1)
            .execute(object : JsonCallback<BaseBean>() {
                override fun onSuccess(response: Response<BaseBean>?) {
                    if (response!!.body().isSuccess) {
                        ToastUtil.show("发送成功")
                        // The countdown starts only on success, so after a failed send the user
                        // can try again at once.
                        timer.start()
                    }
                }
            })
    }

    private fun loginApi() {
        val phone = checkedPhone() ?: return
        // Each branch either returns early with a toast or yields a request carrying its own
        // credential. The phone is added afterwards for both.
        val request = if (byPassword) {
            val pwd = et_password.text.toString().trim()
            if (TextUtils.isEmpty(pwd)) {
                ToastUtil.show("请输入密码")
                return
            }
            // Only the minimum of 6 characters is checked here; for example, "12345" is refused.
            if (6 > pwd.length) {
                ToastUtil.show("密码长度为6-20位")
                return
            }
            // The server receives the MD5 hash of the trimmed password, never the typed text.
            OkGo.post<LoginBean>(HttpConstant.LOGIN_BY_PASSWORD).params("password", md5(pwd))
        } else {
            val code = et_code.text.toString().trim()
            if (TextUtils.isEmpty(code)) {
                ToastUtil.show("请输入验证码")
                return
            }
            // Codes shorter than SMS_CODE_LENGTH are refused locally without a request.
            if (AppCons.Core.SMS_CODE_LENGTH > code.length) {
                ToastUtil.show("验证码错误")
                return
            }
            OkGo.post<LoginBean>(HttpConstant.LOGIN_BY_SMS).params("code", code)
        }
        request.params("accountNumber", phone)
            .execute(object : JsonCallback<LoginBean>() {
                override fun onSuccess(response: Response<LoginBean>?) {
                    val body = response!!.body()
                    if (body.isSuccess) {
                        // userId is the key MainActivity.checkLogin tests; token, randomKey and
                        // userPhone are stored beside it.
                        MMKV.defaultMMKV().encode("userId", body.data.helperId)
                        MMKV.defaultMMKV().encode("token", body.data.token)
                        MMKV.defaultMMKV().encode("randomKey", body.data.randomKey)
                        MMKV.defaultMMKV().encode("userPhone", phone)
                        openActivity(MainActivity::class.java)
                        // Finishing removes login from the back stack, so back from the home
                        // screen does not return here.
                        finish()
                    }
                }
            })
    }

    override fun onDestroy() {
        // Cancelling stops ticks that would otherwise keep changing the button after the screen is
        // gone.
        timer.cancel()
        super.onDestroy()
    }
}
