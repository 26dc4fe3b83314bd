/*
 * Account security screen with links to change the login password or phone number, set, change or
 * recover the payment password, and bind Alipay or WeChat. The stored IS_HAVE_PAY_PWD flag is read
 * once in initView to decide whether the forgot-password entry is visible. The same flag is read
 * again on each click to choose between the change screen and the set screen. The binding labels
 * are rebuilt in onResume from a stored parcelable, so they update after returning from the
 * binding screen.
 */
package com.torbevo.blbs.ui.user

import android.content.Intent
import android.view.View

import com.torbevo.blbs.R
import com.torbevo.blbs.base.AppMode
import com.torbevo.blbs.base.BaseActivity
import com.torbevo.blbs.beans.core.BindOpenPayThirdPartyResp
import com.torbevo.blbs.constant.AppCons
import com.torbevo.blbs.ui.mine.MineChangeMobileActivity
import com.torbevo.blbs.ui.mine.MineChangePasswordActivity
import com.torbevo.blbs.ui.payment.BindOpenPayThirdPartyActivity
import com.torbevo.blbs.ui.payment.ChangePayPsdActivity
import com.torbevo.blbs.ui.payment.SetPayPsdActivity
import com.torbevo.blbs.utils.StringUtils
import com.tencent.mmkv.MMKV

import kotlinx.android.synthetic.main.act_safe.*

import org.jetbrains.anko.startActivityForResult

class SafeActivity : BaseActivity(),View.OnClickListener{
    override fun initLayout(): Int? {
        return initLayoutId()
    }
    override fun initView() {
        val isHavePayPwd = MMKV.defaultMMKV().decodeBool("IS_HAVE_PAY_PWD")
        // Visibility is decided once when the view is set up; the flag is not read again on
        // resume.
        pay_psd_forgot_tv.visibility = if(isHavePayPwd) View.VISIBLE else View.GONE
        AppMode.setVisibility(bind_wechat_tv,false)
    }

    override fun init() {
        initListener()
    }

    /**
     * 设置返回刷新
     */
    override fun onResume() {
        super.onResume()
        initBindView()
    }

    private fun initListener() {
        iv_back.setOnClickListener(this)
        login_psd_tv.setOnClickListener(this)
        reset_phone_tv.setOnClickListener(this)
        pay_psd_tv.setOnClickListener(this)
        pay_psd_forgot_tv.setOnClickListener(this)
        bind_alipay_tv.setOnClickListener(this)
        bind_wechat_tv.setOnClickListener(this)
    }

    /**
     * Routes every registered view to its target screen; ids with no branch do nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_back ->  finish()
            R.id.login_psd_tv -> startActivityForResult<MineChangePasswordActivity>(1)
            R.id.reset_phone_tv -> startActivityForResult<MineChangeMobileActivity>(0)
            R.id.pay_psd_tv -> goSetPsd()
            R.id.pay_psd_forgot_tv ->{
                val intent = Intent(mContext, SetPayPsdActivity::class.java)
                // IT_SET_PAY_PSD tells the target which mode to run in: PSD_FORGOT here,
                // PSD_CHANGE or PSD_SET in goSetPsd.
                intent.putExtra("IT_SET_PAY_PSD", AppCons.Payment.PSD_FORGOT)
                startActivity(intent)
            }
            R.id.bind_alipay_tv -> goBindAlipayOrWechat(AppCons.PaymentMethod.ALIPAY)
            R.id.bind_wechat_tv -> goBindAlipayOrWechat(AppCons.PaymentMethod.WECHAT)
        }
    }


    private fun goSetPsd() {
        // Read at click time, so the choice follows the current stored flag rather than the value
        // from initView.
        val isHavePayPwd = MMKV.defaultMMKV().decodeBool("IS_HAVE_PAY_PWD")
        if (isHavePayPwd) {
            val intent = Intent(mContext, ChangePayPsdActivity::class.java)
            intent.putExtra("IT_SET_PAY_PSD", AppCons.Payment.PSD_CHANGE)
            startActivity(intent)
        } else {
            val intent = Intent(mContext, SetPayPsdActivity::class.java)
            intent.putExtra("IT_SET_PAY_PSD", AppCons.Payment.PSD_SET)
            startActivity(intent)
        }
    }
    private fun goBindAlipayOrWechat(payType: AppCons.PaymentMethod) {
        val intent = Intent(mContext, BindOpenPayThirdPartyActivity::class.java)
        // The target screen learns which payment method to bind from the IT_PAY_TYPE extra.
        intent.putExtra("IT_PAY_TYPE", payType)
        startActivity(intent)
    }

    private fun initBindView() {
        // When no binding info is stored, it falls back to an object with all fields null, so both
        // labels show the unbound text.
        val userInfo: BindOpenPayThirdPartyResp = MMKV.defaultMMKV().decodeParcelable("BIND_WECAHT_ALIPAY_USERINFO", BindOpenPayThirdPartyResp::class.java)
            ?: BindOpenPayThirdPartyResp(null, null, null, null)
        // A non-empty account switches the label to its reset wording; an empty or missing account
        // keeps the plain bind wording.
        bind_alipay_tv.text = getString(if (!StringUtils.isEmpty(userInfo.zfbAccount)) R.string.bind_alipay_reset else R.string.bind_alipay)
        bind_wechat_tv.text = getString(if (!StringUtils.isEmpty(userInfo.wxAccount)) R.string.bind_wechat_reset else R.string.bind_wechat)
    }
    /**
     * Layout id returned by initLayout.
     */
    protected fun initLayoutId() = R.layout.act_safe

    override fun initTitle(): String? {
        return "账号安全"
    }
}
