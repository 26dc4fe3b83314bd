/*
 * Runs the forgot-password screen, where a user resets their password with an SMS code sent to
 * their phone. Tapping the code button checks the phone field, then posts a send request, and only
 * a successful reply starts a countdown that locks the button. Tapping reset checks each field in
 * turn and posts the phone, the code and an MD5 hash of the new password, closing the screen on
 * success. The countdown subscription is shared state between countDown, which replaces it, and
 * disposeTime, which onDestroy calls to stop it.
 */
package com.torbevo.blbs.ui.login

import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import cn.kt.baselib.utils.md5
import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseBackActivity
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.BaseBean
import com.torbevo.blbs.constant.AppCons
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.utils.RegexUtil
import com.torbevo.blbs.utils.ToastUtil
import com.jaeger.library.StatusBarUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.login_forget_activity.*
import java.util.concurrent.TimeUnit

class LoginForgetActivity : BaseBackActivity(), View.OnClickListener {
    /**
     * Handle to the running countdown, kept so a new countdown or onDestroy can cancel the
     * previous one.
     */
    private var timeDisposable: Disposable? = null
    private val TIME_TOTAL = 60
    /**
     * Seconds left before the code button re-enables; it counts down from TIME_TOTAL and is put
     * back to TIME_TOTAL only when it reaches zero.
     */
    private var time: Int = TIME_TOTAL

    override fun initView() {
        StatusBarUtil.setDarkMode(this)
        StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.b_3))

        tv_getVerificationCode.setOnClickListener(this)
        tv_reset.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        // The forced unwrap assumes the listener is only called with one of the two views
        // registered in initView.
        when (v!!.id) {
            R.id.tv_getVerificationCode -> sendSmsApi()
            R.id.tv_reset -> resetPasswordApi()
        }
    }

    override fun init() {

    }

    /**
     * Validates only the phone field and sends it with the forget-password type, so the server
     * sends a code for a password reset.
     */
    private fun sendSmsApi() {
        val newPhone = new_phone_et.text.toString().trim()

        if (TextUtils.isEmpty(newPhone)) {
            ToastUtil.show("请输入手机号码")
            return
        }
        if (!RegexUtil.isMobile(newPhone)) {
            ToastUtil.show("手机号格式错误")
            return
        }

        OkGo.post<BaseBean>(HttpConstant.LOGIN_REGISTERED_SMS)
                .params("newAccountNumber", newPhone)//账号
                .params("type", AppCons.Core.SEND_CODE_TYPE_FORGET_PSD)
                .execute(object : JsonCallback<BaseBean>() {
                    override fun onSuccess(response: Response<BaseBean>?) {
                        val body = response!!.body()
                        // The countdown starts only after the server reports success, so a failed
                        // send leaves the button enabled for a retry.
                        if (body.isSuccess()) {
                            ToastUtil.show("发送成功")
                            countDown()
                        }

                    }
                })

    }

    /**
     * Checks the phone, code, password and confirmation in that order; the first check that fails
     * shows its toast and returns before any request is made.
     */
    private fun resetPasswordApi() {
        val phone = new_phone_et.text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show("请输入手机号")
            return
        }
        if (!RegexUtil.isMobile(phone)) {
            ToastUtil.show("手机号码格式不正确")
            return
        }

        val code = sms_code_et.text.toString().trim()
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("请输入验证码")
            return
        }
        // Only codes shorter than SMS_CODE_LENGTH are rejected here; longer ones go on to the
        // server.
        if (AppCons.Core.SMS_CODE_LENGTH > code.length) {
            ToastUtil.show("验证码错误")
            return
        }

        val newPassword = et_password.text.toString().trim()
        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.show("请输入密码")
            return
        }
        // For example, a 5-character password stops here, while 6 or more passes.
        if (6 > newPassword.length) {
            ToastUtil.show("密码长度为6-20位")
            return
        }

        val confirmPassword = et_passwordConfirm.text.toString().trim()
        if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtil.show("请输入确认密码")
            return
        }
        if (!TextUtils.equals(newPassword, confirmPassword)) {
            ToastUtil.show("两次密码不一致")
            return
        }

        OkGo.post<BaseBean>(HttpConstant.LOGIN_FORGET_PASSWORD_BY_SMS)
                .params("accountNumber", phone)//账号
                .params("code", code)//验证码
                .params("password", md5(newPassword))//新密码
                .execute(object : JsonCallback<BaseBean>() {
                    override fun onSuccess(response: Response<BaseBean>?) {
                        val body = response!!.body()
                        // The screen closes only on a success reply, so the user can correct the
                        // fields after a failure.
                        if (body.isSuccess()) {
                            ToastUtil.show("修改成功")
                            closeActivity()
                        }
                    }
                })

    }

    private fun countDown() {
        // a second send replaces the running countdown
        timeDisposable?.dispose()
        timeDisposable = Observable.interval(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    tv_getVerificationCode.isEnabled = false
                    tv_getVerificationCode.setTextColor(ContextCompat.getColor(mContext, R.color.gray_9))
                    tv_getVerificationCode.text = "${time}s"
                }
                .subscribe {
                    // With TIME_TOTAL 60, the first tick after one second shows "59s", and the
                    // 60th tick reaches 0 and restores the button.
                    time--
                    tv_getVerificationCode.text = "${time}s"
                    if (time == 0) {
                        // The subscription cancels itself from inside its own tick, so no further
                        // ticks arrive after the count hits zero.
                        timeDisposable!!.dispose()
                        tv_getVerificationCode.text = "获取验证码"
                        tv_getVerificationCode.isEnabled = true
                        time = TIME_TOTAL
                        tv_getVerificationCode.setTextColor(ContextCompat.getColor(mContext, R.color.orange))
                    }
                }
    }

    /**
     * Does nothing when no countdown has run, and clears the handle so a later call does nothing
     * either.
     */
    private fun disposeTime() {
        if (timeDisposable != null) {
            if (!timeDisposable!!.isDisposed) {
                timeDisposable!!.dispose()
            }
            timeDisposable = null
        }
    }

    override fun onDestroy() {
        // Stopping the interval before super.onDestroy keeps ticks from updating views after the
        // screen is destroyed.
        disposeTime()
        super.onDestroy()
    }

    override fun initLayout(): Int {
        return R.layout.login_forget_activity
    }

    override fun initTitle(): String? {
        return "忘记密码"
    }
}
