/*
 * Shows the confirmation after a payment password is set, reset or changed. It chooses its title
 * and message from the IT_SET_PAY_PSD extra, and the back view only closes it.
 */
package com.torbevo.blbs.ui.payment

import android.view.View

import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseActivity
import com.torbevo.blbs.constant.AppCons
import kotlinx.android.synthetic.main.act_pay_psd_set_success.*

class PayPsdSetSuccessActivity : BaseActivity(), View.OnClickListener {

    override fun initLayout(): Int? {
        return R.layout.act_pay_psd_set_success
    }

    override fun initTitle(): String {
        return ""
    }

    override fun init() {
        initListener()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()
        }
    }

    protected fun initListener() {
        iv_back.setOnClickListener(this)
    }

    override fun initView() {
        // A missing extra falls back to PSD_CHANGE. PSD_SET and PSD_FORGOT show the same
        // set-password texts. Any other value sets no title and leaves content_tv with the
        // layout's own text.
        when (intent.getIntExtra("IT_SET_PAY_PSD", AppCons.Payment.PSD_CHANGE)) {
            AppCons.Payment.PSD_SET -> {
                setTitleText(getString(R.string.payment_set_psd))
                content_tv.text = getString(R.string.payment_set_psd_success)
            }
            AppCons.Payment.PSD_FORGOT -> {
                setTitleText(getString(R.string.payment_set_psd))
                content_tv.text = getString(R.string.payment_set_psd_success)
            }
            AppCons.Payment.PSD_CHANGE -> {
                setTitleText(getString(R.string.payment_change_pwd))
                content_tv.text = getString(R.string.payment_change_pwd_success)
            }
        }
    }
}
