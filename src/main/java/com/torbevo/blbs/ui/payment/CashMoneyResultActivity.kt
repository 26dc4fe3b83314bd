/*
 * Shows the wallet balance and starts a withdrawal to Alipay or WeChat. The balance is fetched
 * again on every onResume, so it refreshes after returning from another screen. A withdraw tap
 * first asks the server whether withdrawal is allowed. Only on code 0 does goWithdraw open the
 * withdraw screen with the balance and method, or the pay-password setup screen when no pay
 * password is flagged in MMKV.
 */
package com.torbevo.blbs.ui.payment

import android.content.Intent
import android.view.View
import com.torbevo.blbs.R
import com.torbevo.blbs.base.AppMode
import com.torbevo.blbs.base.BaseActivity
import com.torbevo.blbs.beans.mine.MineCanWithdrawMoneyBean
import com.torbevo.blbs.constant.AppCons
import com.torbevo.blbs.task.payment.GetWalletBalanceTask
import com.torbevo.blbs.task.payment.IsCanWithdrawTask
import com.torbevo.blbs.utils.ToastUtil
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.activity_cash_result.*
import org.jetbrains.anko.startActivity

/**
 * @description: 钱包余额页面
 */
class CashMoneyResultActivity : BaseActivity() {
    /**
     * Null until the first balance response with data arrives.
     */
    private var money: Double? = null
    private val helperId by lazy {
        MMKV.defaultMMKV().decodeString("userId")
    }

    override fun initLayout(): Int {
        return R.layout.activity_cash_result
    }

    override fun initTitle(): String {
        return getString(R.string.wallet_balance)
    }

    override fun initView() {
        tv_right.text = getString(R.string.withdraw_list)
        AppMode.setVisibility(wechat_withdrawal_tv,false)
    }

    override fun init() {
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only on creation, so the balance follows changes made on later
        // screens.
        requestWalletBalance()
    }

    private fun initListener() {
        iv_back.setOnClickListener(this)
        tv_right.setOnClickListener(this)
        alipay_withdrawal_iv.setOnClickListener(this)
        wechat_withdrawal_tv.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.tv_right -> {
                startActivity<WithdrawListActivity>()
            }
            R.id.alipay_withdrawal_iv -> requestCanWithdraw(AppCons.PaymentMethod.ALIPAY)

            R.id.wechat_withdrawal_tv ->requestCanWithdraw(AppCons.PaymentMethod.WECHAT)
        }
    }


    private fun goWithdraw(type: AppCons.PaymentMethod) {
        // MMKV returns false for a missing key, so a user without the flag is sent to set a
        // password first.
        val havePayPwd = MMKV.defaultMMKV().decodeBool("IS_HAVE_PAY_PWD")
        if (havePayPwd) {
            val intent = Intent(mContext, WithdrawActivity::class.java)
            intent.putExtra("IT_MONEY_BALANCE", money)
            intent.putExtra("IT_PAY_TYPE", type)
            startActivity(intent)
        } else {
            val intent = Intent(mContext, SetPayPsdActivity::class.java)
            // Opens the password screen in its set mode rather than another mode.
            intent.putExtra("IT_SET_PAY_PSD", AppCons.Payment.PSD_SET)
            startActivity(intent)
        }
    }

    // 获取钱包余额
    private fun requestWalletBalance() {
        loadingDialog.showProgress()
        object : GetWalletBalanceTask(helperId) {
            override fun doSuccess(resp: MineCanWithdrawMoneyBean?, msg: String?, code: Int) {
                loadingDialog.dismissProgress()
                // money stays null when the response or its data is null, and the balance shown
                // stays as it was. It is still passed on as IT_MONEY_BALANCE.
                money = resp?.data?.toDouble()
                money?.let { money_tv.text = it.toString() }
            }

        }.postExecute()
    }


    /**判断是否可以提现
     * @param type 提现方式
     */
    private fun requestCanWithdraw(type: AppCons.PaymentMethod) {
        loadingDialog.showProgress()
        object : IsCanWithdrawTask(helperId) {
            override fun doSuccess(msg: String?, code: Int) {
                loadingDialog.dismissProgress()
                // Any other code shows the server message and navigates nowhere; the progress is
                // dismissed in both cases.
                if (0 == code) {
                    goWithdraw(type)
                } else ToastUtil.show(msg)
            }

        }.postExecute()
    }
}
