/*
 * Runs the balance withdrawal form: the user picks a bank card, enters an amount, confirms a phone
 * number by SMS code, and the withdrawal request is posted. On start, init fetches the
 * withdrawable balance into balance and shows it. Picking a card opens MineBankCardActivity for a
 * result, and onActivityResult stores the card number and name. The withdraw button requests an
 * SMS code, and success opens a popup that is created once and reused. The popup's confirm
 * callback stores smsCode and calls withdrawApi, which posts card, code, phone and amount and
 * closes the screen on success.
 */
package com.torbevo.blbs.ui.mine

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Toast

import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseBackActivity
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.BaseBean
import com.torbevo.blbs.beans.mine.MineCanWithdrawMoneyBean
import com.torbevo.blbs.constant.AppCons
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.ui.widget.WithdrawPopupWindow
import com.torbevo.blbs.utils.ImgLoadUtil
import com.torbevo.blbs.utils.OtherTool
import com.torbevo.blbs.utils.RegexUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.mine_withdraw_apply_activity.*

import org.jetbrains.anko.internals.AnkoInternals

/**
 * Acts as the click listener for the three views registered in initView, with onClick choosing the
 * action by view id.
 */
class MineWithdrawApplyActivity : BaseBackActivity(), View.OnClickListener {
    override fun initLayout(): Int? {
        return layoutRes()
    }

    /**
     * Each id registered here needs a matching branch in onClick, or taps on that view do nothing.
     */
    override fun initView() {
        ll_choose.setOnClickListener(this)
        tv_all.setOnClickListener(this)
        tv_withdraw.setOnClickListener(this)
    }

    override fun init() {
        getCanWithdrawMoney()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_all -> {
                // Fills the amount with the whole balance at two decimals, so 12.5 becomes
                // "12.50". balance stays 0.0 until getCanWithdrawMoney succeeds, so an early tap
                // gives "0.00".
                et_money.setText(java.lang.String.format("%.2f", balance))
            }
            R.id.ll_choose -> {
                // Opens the card list in selection mode with request code 1. The chosen card comes
                // back through onActivityResult, which only accepts request code 1.
                AnkoInternals.internalStartActivityForResult(
                    this,
                    MineBankCardActivity::class.java,
                    1,
                    arrayOf("IS_CHOOSE" to true)
                )
            }
            R.id.tv_withdraw -> {
                withdraw()
            }
        }
    }

    /**
     * Checks only that a card is chosen and that the amount is not blank; the amount text is sent
     * to the server as typed.
     */
    private fun withdraw() {
        if (TextUtils.isEmpty(bankCardNum)) {
            Toast.makeText(this, "请选择银行卡", Toast.LENGTH_SHORT).show()
        } else if (TextUtils.isEmpty(et_money.text.toString().trim())) {
            Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show()
        } else {
            sendSmsApi()
        }
    }

    /**
     * mobile is the phone number stored in MMKV. If it fails RegexUtil.isMobile, no code is
     * requested and the popup never opens.
     */
    private fun sendSmsApi() {
        if (!RegexUtil.isMobile(mobile)) {
            Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show()
        } else {
            OkGo.post<BaseBean>(HttpConstant.LOGIN_REGISTERED_SMS)
                .params("helperId", userId)
                .params("newAccountNumber", mobile)
                .params("type", 6)
                .execute(object : JsonCallback<BaseBean>() {
                    override fun onSuccess(response: Response<BaseBean>?) { //发送成功打开输入弹框
                        if (response!!.body().isSuccess) {
                            Toast.makeText(this@MineWithdrawApplyActivity, "发送成功", Toast.LENGTH_SHORT).show()
                            // Centres the popup on the window through the et_money anchor, dims
                            // the page to 0.5 alpha and hides the keyboard so the code entry has
                            // focus. A response that is not successful shows nothing here.
                            withdrawPopupWindow!!.showAtLocation(
                                et_money,
                                Gravity.CENTER, 0, 0
                            )
                            OtherTool.setBackgroundAlpha(0.5f, mActivity as Activity)
                            OtherTool.hideSoftInput(mActivity as Activity)
                        }
                    }
                })
        }
    }

    /**
     * The getter builds the popup on first read and returns the same instance afterwards, so the
     * confirm listener is attached once.
     */
    private var withdrawPopupWindow: WithdrawPopupWindow? = null
        get() {
            if (field == null) {
                field =
                    WithdrawPopupWindow(
                        mActivity
                    )
                field!!.setOnSureClickListener(object :
                    WithdrawPopupWindow.OnSureClickListener {
                    override fun sure(inputText: String) {
                        smsCode = inputText
                        if (TextUtils.isEmpty(smsCode)) {
                            Toast.makeText(this@MineWithdrawApplyActivity, "请输入验证码", Toast.LENGTH_SHORT).show()
                        } else if (AppCons.Core.SMS_CODE_LENGTH > smsCode.length) {
                            Toast.makeText(this@MineWithdrawApplyActivity, "验证码错误", Toast.LENGTH_SHORT).show()
                        } else {
                            withdrawApi()
                        }

                    }
                })
            }
            return field!!
        }

    /**
     * Repeats the card and amount checks because it runs later, from the popup callback. It sends
     * the smsCode that the callback has just stored.
     */
    private fun withdrawApi() {
        if (TextUtils.isEmpty(bankCardNum)) {
            Toast.makeText(this, "请选择银行卡", Toast.LENGTH_SHORT).show()
        } else if (TextUtils.isEmpty(et_money.text.toString().trim())) {
            Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show()
        } else {
            OkGo.post<BaseBean>(HttpConstant.MINE_WITHDRAW)
                .params("helperId", userId)
                .params("bankCardNumber", bankCardNum)
                .params("code", smsCode) //验证码
                .params("phone", mobile)
                .params("price", et_money.text.toString().trim())
                .params("way", "1")
                .execute(object : JsonCallback<BaseBean>() {
                    override fun onSuccess(response: Response<BaseBean>?) {
                        if (response!!.body().isSuccess) {
                            Toast.makeText(this@MineWithdrawApplyActivity, "申请提现成功", Toast.LENGTH_SHORT).show()
                            // Dismisses the popup before closeActivity so the window is not left
                            // attached to a closing activity.
                            withdrawPopupWindow!!.dismiss()
                            closeActivity()
                        }
                    }
                })
        }
    }

    /**
     * Written by the popup's confirm callback right before withdrawApi reads it.
     */
    private var smsCode = ""

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores cancelled results, other request codes and a missing intent, so an earlier card
        // choice stays in place.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            bankCardNum = data.getStringExtra("CARD_NUM")
            bankName = data.getStringExtra("BANK_NAME")
            ImgLoadUtil.getInstance()
                .display(mContext, iv_bank, data.getStringExtra("CARD_PIC"))
            tv_bankName.text = bankName
        }
    }

    /**
     * Stays empty until a card is picked, and both withdraw and withdrawApi treat empty as no card
     * chosen.
     */
    private var bankCardNum = ""
    var bankName = ""

    @SuppressLint("SetTextI18n")
    private fun getCanWithdrawMoney() {
        OkGo.post<MineCanWithdrawMoneyBean>(HttpConstant.MINE_CAN_WITHDRAW_MONEY)
            .params("helperId", userId)
            .execute(object : JsonCallback<MineCanWithdrawMoneyBean>() {
                override fun onSuccess(response: Response<MineCanWithdrawMoneyBean>?) {
                    if (response!!.body().isSuccess) {
                        // The label below is set even when the response is not successful, so it
                        // then shows the earlier value, "¥0.00" at first.
                        balance = response.body().data
                    }
                    tv_balance.text = "¥" + java.lang.String.format(
                        "%.2f",
                        balance
                    )
                }
            })
    }

    private var balance = 0.0
    /**
     * Each lazy value is read from the default MMKV store on first use and then kept for the life
     * of the activity.
     */
    private val userId by lazy { MMKV.defaultMMKV().decodeString("userId") } //助手ID
    private val mobile by lazy { MMKV.defaultMMKV().decodeString("userPhone") } //用户手机号

    protected fun layoutRes(): Int {
        return R.layout.mine_withdraw_apply_activity
    }

    override fun initTitle(): String {
        return "余额提现"
    }
}
