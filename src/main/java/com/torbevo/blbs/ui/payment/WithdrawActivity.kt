/*
 * Collects a withdrawal amount, account id, account name and payment password, and submits them as
 * one withdrawal request against the balance and payment method passed in the launching intent.
 * initData reads those two extras and fills the labels that name the method. One watcher class,
 * attached to all four inputs, copies every field into the activity's fields on each edit and
 * enables the submit view only when the values pass its checks. Submitting builds a WithdrawTask
 * from those copied values, with the password run through md5, and closes the screen only when the
 * reply code is 0.
 */
package com.torbevo.blbs.ui.payment

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.kt.baselib.utils.md5

import com.torbevo.blbs.R
import com.torbevo.blbs.base.AppMode
import com.torbevo.blbs.base.BaseActivity
import com.torbevo.blbs.constant.AppCons
import com.torbevo.blbs.task.payment.WithdrawTask
import com.torbevo.blbs.utils.StringUtils
import com.torbevo.blbs.utils.ToastUtil

import com.tencent.mmkv.MMKV

import org.jetbrains.anko.startActivity

class WithdrawActivity : BaseActivity() {

    /**
     * Balance from the "IT_MONEY_BALANCE" extra; it is the upper limit for the amount, and the
     * default of 0.0 means no positive amount can pass the check.
     */
    private var accountMouny: Double = 0.0
    /**
     * Set in initData from the "IT_PAY_TYPE" extra; the launching intent must carry it, since the
     * cast of a missing extra fails.
     */
    private lateinit var payType: AppCons.PaymentMethod
    /**
     * Read from the default MMKV store under "userId" the first time a request is built.
     */
    private val helperId: String by lazy {
        MMKV.defaultMMKV().decodeString("userId")
    }

    /**
     * These four hold the last values the watcher read; they stay at their defaults until the
     * first edit.
     */
    private var withdrawtMoney = 0.0
    private var accountId: String? = null
    private var accountName: String? = null
    private var accountPwd: String? = null

    override fun initLayout(): Int? {
        return R.layout.act_withdraw
    }

    override fun initTitle(): String? {
        return getString(R.string.withdrawal)
    }

    override fun init() {
        initData()
        initListener()
    }

    override fun initView() {
        // Lets the amount field take digits and a decimal point.
        findViewById<EditText>(R.id.account_money_et).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        findViewById<TextView>(R.id.tv_right).text = getString(R.string.withdraw_list)
        // The submit view starts disabled; only the watcher turns it on.
        AppMode.setViewEnable(findViewById(R.id.wechat_withdrawal_tv), false)
    }

    private fun initData() {
        accountMouny = intent.getDoubleExtra("IT_MONEY_BALANCE", 0.0)
        payType = intent.getSerializableExtra("IT_PAY_TYPE") as AppCons.PaymentMethod
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.withdrawal)
        findViewById<TextView>(R.id.tv_right).text = getString(R.string.withdraw_list)
        findViewById<TextView>(R.id.wechat_withdrawal_tv).text = getWithdrawStr()
        findViewById<TextView>(R.id.withdraw_err_hint_tv).text = getWithdrawErrStr()
        AppMode.setViewEnable(findViewById(R.id.wechat_withdrawal_tv), false)
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_right).setOnClickListener(this)
        findViewById<TextView>(R.id.wechat_withdrawal_tv).setOnClickListener(this)
        findViewById<EditText>(R.id.account_money_et).addTextChangedListener(WithdrawTextwatch())
        findViewById<EditText>(R.id.account_id_et).addTextChangedListener(WithdrawTextwatch())
        findViewById<EditText>(R.id.account_name_et).addTextChangedListener(WithdrawTextwatch())
        findViewById<EditText>(R.id.account_pwd_et).addTextChangedListener(WithdrawTextwatch())
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> {
                finish()

            }
            R.id.tv_right -> {
                startActivity<WithdrawListActivity>()
            }
            R.id.wechat_withdrawal_tv -> {
                requestWithdraw()
            }
        }
    }

    private fun requestWithdraw() {
        // Converts the method into the int code the task sends.
        val way = AppMode.getPayIntByType(payType)
        loadingDialog.showProgress()

        // The task gets the values the watcher last copied, not a fresh read of the inputs.
        object : WithdrawTask(accountId, accountName, helperId, md5(accountPwd), withdrawtMoney, way) {
            override fun doSuccess(msg: String?, code: Int) {
                loadingDialog.dismissProgress()
                ToastUtil.show(msg)
                // a refused withdrawal stays on screen to be corrected
                if (code == 0) finish()
            }
        }.postExecute()

    }

    /**
     * Fills the withdrawal_defult format with the display name of the chosen method.
     */
    private fun getWithdrawStr(): String? {
        return String.format(getString(R.string.withdrawal_defult), AppMode.getPayStrByType(mContext, payType))
    }

    private fun getWithdrawErrStr(): String? {
        return String.format(getString(R.string.withdrawal_hint_d), AppMode.getPayStrByType(mContext, payType))
    }

    /**
     * All four fields share this logic, and each call re-reads every field, so the order in which
     * the user fills them does not matter.
     */
    private inner class WithdrawTextwatch : TextWatcher {
        override fun afterTextChanged(editable: Editable) {


            withdrawtMoney = StringUtils.stringToDouble(findViewById<EditText>(R.id.account_money_et).text.toString().trim())
            accountId = findViewById<EditText>(R.id.account_id_et).text.toString().trim()
            accountName = findViewById<EditText>(R.id.account_name_et).text.toString().trim()
            accountPwd = findViewById<EditText>(R.id.account_pwd_et).text.toString().trim()

            // Example with balance 100.0, a non-empty id and name, and a password of exactly
            // PSD_LENGTH characters: amount 50 or 100 enables submit, while 0 or 150 disables it.
            if (withdrawtMoney <= 0 || withdrawtMoney > accountMouny || accountPwd!!.length != AppCons.Payment.PSD_LENGTH || StringUtils.isEmpty(accountId) || StringUtils.isEmpty(accountName)) {
                AppMode.setViewEnable(findViewById(R.id.wechat_withdrawal_tv), false)
            } else {
                AppMode.setViewEnable(findViewById(R.id.wechat_withdrawal_tv), true)
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }
    }
}
