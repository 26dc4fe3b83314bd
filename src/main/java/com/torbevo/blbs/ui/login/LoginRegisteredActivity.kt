/*
 * Runs the phone-number registration screen, which has two independent flows. The first requests
 * an SMS code and, when the server accepts, locks the send button behind a 60-second countdown.
 * The second checks every field locally, then posts the registration and closes the screen on
 * success. The countdown keeps its state in timeDisposable and time, which countDown, disposeTime
 * and onDestroy share. The progress dialog is shown and dismissed only around the SMS request.
 */
package com.torbevo.blbs.ui.login

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.kt.baselib.utils.md5
import cn.kt.baselib.widget.ProgressDialog
import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseBackActivity
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.BaseBean
import com.torbevo.blbs.constant.AppCons
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.ui.WebActivity
import com.torbevo.blbs.utils.RegexUtil
import com.torbevo.blbs.utils.ToastUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 注册
 * */
class LoginRegisteredActivity : BaseBackActivity(), View.OnClickListener {

    override fun initLayout(): Int? =initLayoutRes()

    /**
     * Wires the three clickable views to onClick, which dispatches on the view id.
     */
    override fun initView() {
        findViewById<TextView>(R.id.send_code_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_registered).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_agreement).setOnClickListener(this)
    }

    private val dialog: ProgressDialog by lazy {
        ProgressDialog(this, R.style.Theme_ProgressDialog)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_agreement ->{
                openActivity(Intent(mContext, WebActivity::class.java).apply {
                    putExtra("TITLE","百0帮手帮手端用户协议")
                    // Fills the single format placeholder of HttpConstant.HTML_URL with "3" to
                    // build the page address that WebActivity loads.
                    putExtra("URL",String.format(HttpConstant.HTML_URL,"3"))
                })
            }
            R.id.tv_registered -> {//注册
                registeredApi()
            }
            R.id.send_code_tv -> {//发送验证码
                sendSmsApi()
            }
        }
    }

    /**
     * 发送验证码
     * */
    private fun sendSmsApi() {
        // Uses the same phone checks as registeredApi, so an empty or non-mobile number never
        // reaches the server.
        val newPhone = findViewById<EditText>(R.id.new_phone_et).text.toString().trim()
        if (TextUtils.isEmpty(newPhone)) {
            ToastUtil.show("请输入手机号")
            return
        }
        if (!RegexUtil.isMobile(newPhone)){
            ToastUtil.show("手机号码格式不正确")
            return
        }
        // The dialog is dismissed in both onSuccess and onError, so it cannot stay up after the
        // request ends.
        showDialog()
        OkGo.post<BaseBean>(HttpConstant.LOGIN_REGISTERED_SMS)
                .params("newAccountNumber",newPhone)
                .params("type",3)
                .execute(object : JsonCallback<BaseBean>() {
                    override fun onSuccess(response: Response<BaseBean>?) {
                        dismissDialog()
                        // The countdown starts only when the body reports success; a rejected
                        // request leaves the send button enabled for another try.
                        if (response!!.body().isSuccess) {
                            ToastUtil.show("发送成功")
                            countDown()
                        }
                    }

                    override fun onError(response: Response<BaseBean>?) {
                        super.onError(response)
                        dismissDialog()
                    }
                })
    }

    private var timeDisposable: Disposable? = null
    private val TIME_TOTAL = 60
    private var time = TIME_TOTAL
    private fun countDown() {
        // a second send replaces the running countdown
        timeDisposable?.dispose()
        // interval first fires after one second, so doOnSubscribe shows "60s" right away and each
        // tick lowers it: 59, 58, and so on down to 0 after about 60 seconds.
        timeDisposable = Observable.interval(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    findViewById<TextView>(R.id.send_code_tv).isEnabled = false
                    findViewById<TextView>(R.id.send_code_tv).setBackgroundResource(R.drawable.login_get_verification_gray_bg)
                    findViewById<TextView>(R.id.send_code_tv).text = "${time}s"
                }.subscribe {
                    time -= 1
                    findViewById<TextView>(R.id.send_code_tv).text = "${time}s"
                    if (time == 0) {
                        // timeDisposable is already assigned here, because the first tick arrives
                        // a second after subscribe returns.
                        timeDisposable!!.dispose()
                        findViewById<TextView>(R.id.send_code_tv).text = "获取验证码"
                        findViewById<TextView>(R.id.send_code_tv).isEnabled = true
                        // time is reset to TIME_TOTAL so the next successful send counts down from
                        // 60 again.
                        time = TIME_TOTAL
                        findViewById<TextView>(R.id.send_code_tv).setBackgroundResource(R.drawable.login_get_verification_orange_bg)
                    }
                }
    }

    /**
     * Disposes the timer if it is still live and clears the reference, so nothing keeps the
     * subscription afterwards.
     */
    private fun disposeTime() {
        timeDisposable?.let {
            if (!it.isDisposed)
                it.dispose()
            timeDisposable = null
        }
    }

    /**
     * Stops the timer before the activity goes away, so no tick writes to its views afterwards,
     * and closes the dialog so its window is not left attached.
     */
    override fun onDestroy() {
        disposeTime()
        dismissDialog()
        super.onDestroy()
    }

    /**
     * 注册
     * */
    private fun registeredApi() {
        val newPhone = findViewById<EditText>(R.id.new_phone_et).text.toString().trim()
        if (TextUtils.isEmpty(newPhone)) {
            ToastUtil.show("请输入手机号")
            return
        }
        if (!RegexUtil.isMobile(newPhone)){
            ToastUtil.show("手机号码格式不正确")
            return
        }
        val code = findViewById<EditText>(R.id.sms_code_et).text.toString().trim()
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("请输入验证码")
            return
        }
        // Codes shorter than SMS_CODE_LENGTH are rejected here; longer ones pass this check and
        // are left to the server.
        if (AppCons.Core.SMS_CODE_LENGTH > code.length){
            ToastUtil.show("验证码错误")
            return
        }
        val pwd = findViewById<EditText>(R.id.et_password).text.toString().trim()
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.show("请输入密码")
            return
        }
        // Only the minimum length of 6 is enforced in this method.
        if (6 > pwd.length){
            ToastUtil.show("密码长度为6-20位")
            return
        }
        val pwdConfirm = findViewById<EditText>(R.id.et_passwordConfirm).text.toString().trim()
        if (TextUtils.isEmpty(pwdConfirm)){
            ToastUtil.show("请输入确认密码")
            return
        }
        // Both values were trimmed above, so "abc123 " and "abc123" count as equal.
        if (!TextUtils.equals(pwd,pwdConfirm)){
            ToastUtil.show("两次密码不一致")
            return
        }

        // Only the MD5 digest of the password is sent. This request shows no progress dialog, and
        // the screen closes only when the body reports success.
        OkGo.post<BaseBean>(HttpConstant.LOGIN_REGISTERED)
            .params("accountNumber",newPhone)
            .params("code",code)
            .params("password", md5(pwd))
            .execute(object : JsonCallback<BaseBean>() {
                override fun onSuccess(response: Response<BaseBean>?) {
                    if (response!!.body().isSuccess) {
                        ToastUtil.show("注册成功")
                        closeActivity()
                    }
                }

            })

    }

    /**
     * With canCancel true, any earlier cancel listener is cleared. The show call is skipped if the
     * dialog is already visible, so repeated calls only update the message and flags.
     */
    fun showDialog(msg: String = "加载中...", canCancel: Boolean = true) {
        if (canCancel)
            dialog.setOnCancelListener(null)
        dialog.setCanceledOnTouchOutside(canCancel)
        dialog.setCancelable(canCancel)
        dialog.setMessage(msg)
        if (!dialog.isShowing)
            dialog.show()
    }

    fun dismissDialog() {
        if (dialog.isShowing)
            dialog.dismiss()
    }

    override fun init() {
    }

    /**
     * Supplies the layout resource that initLayout returns.
     */
    protected fun initLayoutRes(): Int = R.layout.login_registered_activity

    override fun initTitle(): String = "注册"
}
