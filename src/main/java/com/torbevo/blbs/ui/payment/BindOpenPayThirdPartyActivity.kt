/*
 * Binds an Alipay or WeChat payout account to the current user after SMS verification. initData
 * maps the IT_PAY_TYPE extra to an int type, and that type decides which cached fields are
 * prefilled, whether WeChat login starts and which fields of the record are saved. For type 1 the
 * user types the account and name. For type 2 the id and nickname come from onEvent, which reads
 * the WeChat user info from MMKV. The text watcher enables commit only when all three values are
 * present, and a successful bind writes the record back under BIND_WECAHT_ALIPAY_USERINFO.
 */
package com.torbevo.blbs.ui.payment

import android.text.Editable
import android.view.View
import com.torbevo.blbs.R
import com.torbevo.blbs.base.AppMode
import com.torbevo.blbs.base.BaseActivity
import com.torbevo.blbs.beans.core.BindOpenPayThirdPartyResp
import com.torbevo.blbs.beans.wechat.WechatUserInfoResp
import com.torbevo.blbs.constant.AppCons
import com.torbevo.blbs.task.core.SendSmsCodeTask
import com.torbevo.blbs.task.payment.BindOpenPayThirdPartyTask
import com.torbevo.blbs.utils.ResponseBtnWatcher
import com.torbevo.blbs.utils.StringUtils
import com.torbevo.blbs.utils.TimerCountHelp
import com.torbevo.blbs.utils.ToastUtil
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.act_bind_open_pay_third_party.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 绑定微信或者支付宝
 */
open class BindOpenPayThirdPartyActivity : BaseActivity() {
    /**
     * Read lazily from MMKV on first use and sent as-is, possibly null, to both tasks.
     */
    private val helperId by lazy {
        MMKV.defaultMMKV().decodeString("userId")
    }

    private var timeHelp: TimerCountHelp? = null
    private val userPhone: String? by lazy {
        MMKV.defaultMMKV().decodeString("userPhone")
    }
    /**
     * accountId and accountName are the values sent to the bind task: for type 1 the watcher
     * copies them from the fields, for type 2 onEvent sets them.
     */
    private var accountId = ""
    private var accountName = ""
    private var smsCode = ""
    /**
     * Stays 0 until initData runs; initBindData and saveBindData act only on 1 (Alipay fields) and
     * 2 (WeChat fields).
     */
    private var type = 0
    private var userInfo: BindOpenPayThirdPartyResp? = null
    override fun initLayout(): Int {
        return R.layout.act_bind_open_pay_third_party
    }

    override fun initTitle(): String {
        return ""
    }

    override fun initView() {
        user_phone_tv.text = AppMode.getPhoneStr(userPhone)
    }

    override fun init() {
        // The guard prevents a second registration if init runs again; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // initData must run first, since it sets type, timeHelp and userInfo, which the following
        // calls read.
        initData()
        initWechatData()
        initBindData()
        initListener()
    }

    private fun initListener() {
        iv_back.setOnClickListener(this)
        commit_tv.setOnClickListener(this)
        send_sms_code_tv.setOnClickListener(this)
        accountName_et.addTextChangedListener(MyTextwatch())
        account_et.addTextChangedListener(MyTextwatch())
        sms_code_et.addTextChangedListener(MyTextwatch())
    }

    /**
     * One instance per field, each recomputing the whole state; e.g. name "A", id "x" and a code
     * exactly SMS_CODE_LENGTH long enables commit, and a code one char short disables it.
     */
    private inner class MyTextwatch : ResponseBtnWatcher() {
        override fun afterTextChanged(s: Editable?) {
            // For other types the name and id keep what onEvent stored, and the button state is
            // recomputed only on the next text change.
            if (type == 1) accountName = accountName_et.text.toString().trim()
            if (type == 1) accountId = account_et.text.toString().trim()
            smsCode = sms_code_et.text.toString().trim()
            val isEmptyName = StringUtils.isEmpty(accountName)
            val isEmptyId = StringUtils.isEmpty(accountId)
            val isEmptyCode = StringUtils.isEmpty(smsCode)
            if (!isEmptyName
                    && !isEmptyId
                    && !isEmptyCode
                    && smsCode.length==AppCons.Core.SMS_CODE_LENGTH) {
                AppMode.setViewEnable(commit_tv, true)
            } else {
                AppMode.setViewEnable(commit_tv, false)
            }
        }
    }

    private fun initData() {
        val intent = intent
        // A missing or differently typed extra makes this cast throw.
        val payType = intent.getSerializableExtra("IT_PAY_TYPE") as AppCons.PaymentMethod
        type = AppMode.getBindPaymentMethodIntType(payType)
        timeHelp = TimerCountHelp(mContext, send_sms_code_tv)
        // The all-null fallback keeps userInfo non-null, so saveBindData always has a record to
        // update.
        userInfo = MMKV.defaultMMKV().decodeParcelable("BIND_WECAHT_ALIPAY_USERINFO", BindOpenPayThirdPartyResp::class.java)
            ?: BindOpenPayThirdPartyResp(null, null, null, null)
        commit_tv.text = getBindTypeStr()
        tv_title.text = getTitleStr()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()
            R.id.send_sms_code_tv -> {
                // While the countdown runs the helper reports not enabled and taps are ignored;
                // starting it before the request also drops taps made during the request.
                if (null == timeHelp || !timeHelp!!.isEnabled) return
                timeHelp!!.start()
                requestSendSmsCode()
            }
            R.id.commit_tv -> requestBindOpenPayThirdParty()
        }
    }

    private fun initBindData() {
        if(null==userInfo) return
        when(type){
            1->{
                account_et.setText(userInfo!!.zfbAccount)
                accountName_et.setText(userInfo!!.zfbAccountName)
            }
            2->{
                account_et.setText(userInfo!!.wxAccount)
                accountName_et.setText(userInfo!!.wxAccountName)
            }
        }
    }

    /**
     * 发送短信验证码 验证码类型 9-绑定微信支付宝
     */
    private fun requestSendSmsCode() {
        loadingDialog.showProgress()
        object : SendSmsCodeTask(helperId, "", AppCons.Core.SEND_CODE_TYPE_BIND_PAY_THIRD_PARTY) {
            override fun doSuccess(msg: String?, code: Int) {
                loadingDialog.dismissProgress()
                ToastUtil.show(msg)
            }

        }.postExecute()
    }

    private fun requestBindOpenPayThirdParty() {
        loadingDialog.showProgress()
        object : BindOpenPayThirdPartyTask(accountId, accountName, smsCode,
                helperId, type) {
            override fun doSuccess(msg: String?, code: Int) {
                loadingDialog.dismissProgress()
                ToastUtil.show(msg)
                // Only code 0 saves the binding, but the screen closes whatever the code.
                if(code==0) saveBindData()
                finish()
            }
        }.postExecute()
    }

    private fun saveBindData() {
        when(type){
            1->{
                userInfo?.zfbAccount = accountId
                userInfo?.zfbAccountName = accountName
            }
            2->{
                userInfo?.wxAccount = accountId
                userInfo?.wxAccountName = accountName

            }
        }
        // The whole record is written, so the other method's stored account is kept.
        MMKV.defaultMMKV().encode("BIND_WECAHT_ALIPAY_USERINFO", userInfo)
    }

    private fun initWechatData() {
        if (type == 2) {
            // For WeChat the account row is hidden, because the id comes from onEvent after the
            // login started here.
            account_id_ll.visibility = View.GONE
            line.visibility = View.GONE
            MMKV.defaultMMKV().encode("WECHAT_AUTHORIZE", 2)
            AppMode.startWechatLogin(mContext)
        }
    }

    /**
     * Any type other than the two bind constants yields an empty label.
     */
    private fun getBindTypeStr(): String {
        return when (type) {
            AppCons.Payment.BIND_ALIPAY -> getString(R.string.bind_alipay)
            AppCons.Payment.BIND_WECHAT -> getString(R.string.bind_wechat)
            else -> ""
        }
    }

    private fun getTitleStr(): String {
        return when (type) {
            AppCons.Payment.BIND_ALIPAY -> getString(R.string.bind_alipay)
            AppCons.Payment.BIND_WECHAT -> getString(R.string.bind_wechat)
            else -> ""
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: String) {
        // Other messages are ignored; the cast throws if nothing is stored under WECHAT_USERINFO.
        if ("10012" == msg) {
            val wechatUserInfoResp = MMKV.defaultMMKV().decodeParcelable("WECHAT_USERINFO", WechatUserInfoResp::class.java) as WechatUserInfoResp
            accountName_et.setText(wechatUserInfoResp.nickname)
            // The nickname field is locked so the shown name matches the one sent.
            accountName_et.isEnabled = false
            accountName_et.isFocusable = false
            // toString() turns a null openid or nickname into the text "null", which passes the
            // watcher's empty check.
            accountId = wechatUserInfoResp.openid.toString()
            accountName = wechatUserInfoResp.nickname.toString()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        if (null != timeHelp) {
            // The countdown is stopped and released with the screen.
            timeHelp!!.cancel()
            timeHelp = null
        }
    }
}
