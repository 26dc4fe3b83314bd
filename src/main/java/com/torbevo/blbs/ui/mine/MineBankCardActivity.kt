/*
 * Shows the user's bound bank cards, reloading them from the server each time the screen resumes,
 * and either hands a picked card back to the caller or unbinds a card after SMS verification. When
 * the IS_CHOOSE extra is true, tapping a row returns that card's name, number and icon in a
 * RESULT_OK intent and closes the screen, and unbinding is refused with a toast. Otherwise a child
 * click records the row in choosePos and requests an SMS code for the stored phone number. Once
 * the code is sent, a popup collects it; a long enough code triggers removeBankApi, which
 * dismisses the popup and refetches the list.
 */
package com.torbevo.blbs.ui.mine

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Toast
import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseAdapter
import com.torbevo.blbs.base.BaseBackActivity
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.BaseBean
import com.torbevo.blbs.beans.mine.MineBankBean
import com.torbevo.blbs.constant.AppCons
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.ui.mine.adapter.MineBankAdapter
import com.torbevo.blbs.ui.widget.BankCardRemovePopupWindow
import com.torbevo.blbs.ui.widget.WithdrawPopupWindow
import com.torbevo.blbs.utils.OtherTool
import com.torbevo.blbs.utils.RegexUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.mine_back_card_activity.*
import org.jetbrains.anko.startActivity

class MineBankCardActivity : BaseBackActivity() {

    /**
     * Read once from default MMKV storage on first use and sent as helperId with every request on
     * this screen.
     */
    private val userId by lazy { MMKV.defaultMMKV().decodeString("userId") }
    private val mobile by lazy { MMKV.defaultMMKV().decodeString("userPhone") }
    /**
     * When true the screen acts as a picker: row taps return a card and unbinding is blocked.
     */
    private val isChoose by lazy { intent.getBooleanExtra("IS_CHOOSE", false) }
    /**
     * Row being unbound; stays -1 until a child click, and removeBankApi reads it, so it must be
     * set before the popup's confirm can run.
     */
    private var choosePos = -1
    private val mAdapter by lazy { MineBankAdapter(mContext, arrayListOf()) }
    /**
     * Last code typed into the popup, sent with the removal request.
     */
    private var smsCode = ""

    override fun initLayout(): Int {
        return R.layout.mine_back_card_activity
    }

    override fun initTitle(): String {
        return "银行卡"
    }

    override fun initView() {
        rv_bank.layoutManager = LinearLayoutManager(mContext)
        rv_bank.adapter = mAdapter
    }

    override fun init() {
        // No result is awaited here; the list still picks up a new card because onResume refetches
        // when this screen returns to the front.
        ll_add.setOnClickListener {
            startActivity<MineBankCardAddActivity>()
        }
        mAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun click(i: Int) {
                // Outside picker mode a plain row tap does nothing.
                if (isChoose) {
                    var item = mAdapter.getItem(i)
                    val intent = Intent()
                    intent.putExtra("BANK_NAME", item.bankName)
                    intent.putExtra("CARD_NUM", item.bankCardNumber)
                    intent.putExtra("CARD_PIC", item.bankIcon)
                    // The result is set before finish so the caller receives these extras.
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })
        mAdapter.setOnChildClickListener(object :BaseAdapter.OnChildClickListener{
            override fun click(view: View, i: Int) {
                if (!isChoose){
                    choosePos = i
                    sendSmsApi()
                }else{
                    Toast.makeText(this@MineBankCardActivity, "选择银行卡提现时不允许解绑银行卡", Toast.LENGTH_SHORT).show()
                }

            }
        })
    }


    private var removeBankPopupWindow: BankCardRemovePopupWindow? = null
    private var withdrawPopupWindow: WithdrawPopupWindow? = null

    /**
     * Replaces the adapter's rows with the server list and updates the count label, e.g. three
     * cards give "共3张"; a response without isSuccess leaves the old rows and count unchanged.
     */
    private fun getBankApi() {
        OkGo.post<MineBankBean>(HttpConstant.MINE_BANK)
                .params("helperId", userId)
                .execute(object : JsonCallback<MineBankBean>() {
                    override fun onSuccess(response: Response<MineBankBean>?) {
                        if (response!!.body().isSuccess) {
                            mAdapter.setNewData(response.body().data)
                            tv_cardCount.text = "共${response.body().data.size}张"
                        }
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in init reloads the list on first display and again after
        // returning from the add screen.
        getBankApi()
    }


    private fun sendSmsApi() {


        // The stored phone number is checked before any request, so a malformed number never
        // reaches the SMS endpoint.
        if (!RegexUtil.isMobile(mobile)) {
            Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show()
            return
        }
        OkGo.post<BaseBean>(HttpConstant.LOGIN_REGISTERED_SMS)
                .params("helperId", userId)
                .params("newAccountNumber", mobile)
                .params("type", AppCons.Core.SEND_CODE_TYPE_UNBIND_BANKCARD)
                .execute(object : JsonCallback<BaseBean>() {
                    override fun onSuccess(response: Response<BaseBean>?) {
                        if (response!!.body().isSuccess) {
                            Toast.makeText(this@MineBankCardActivity, "发送成功", Toast.LENGTH_SHORT).show()
                            // The popup only appears after the server confirms the code was sent;
                            // the window behind it is dimmed to half alpha and the keyboard is
                            // hidden.
                            getWithdrawPopupWindow().showAtLocation(rv_bank, Gravity.CENTER, 0, 0)
                            OtherTool.setBackgroundAlpha(0.5f, mActivity)
                            OtherTool.hideSoftInput(mActivity)
                        }
                    }
                })
    }

    /**
     * Uses the id of the row saved in choosePos, so that index must still point at a current
     * adapter row.
     */
    private fun removeBankApi() {
        OkGo.post<BaseBean>(HttpConstant.MINE_BANK_REMOVE)
                .params("helperId", userId)
                .params("id", mAdapter.getItem(choosePos).id)
                .params("code", smsCode)
                .execute(object : JsonCallback<BaseBean>() {
                    override fun onSuccess(response: Response<BaseBean>?) {
                        if (response!!.body().isSuccess) {
                            getWithdrawPopupWindow().dismiss()
                            // Refetching drops the removed card from the list and updates the
                            // count label.
                            getBankApi()    //重新获取银行卡列表
                        }
                    }
                })
    }

    /**
     * Builds the code popup on first use and reuses it afterwards; the confirm listener is
     * attached only at creation.
     */
    private fun getWithdrawPopupWindow(): WithdrawPopupWindow {
        if (withdrawPopupWindow == null) {
            withdrawPopupWindow = WithdrawPopupWindow(mActivity)
            withdrawPopupWindow?.setOnSureClickListener(object : WithdrawPopupWindow.OnSureClickListener {
                override fun sure(s: String) {
                    smsCode = s
                    // An empty code shows a prompt and a code shorter than SMS_CODE_LENGTH shows
                    // an error, both without a request; any code at least that long is sent.
                    if (TextUtils.isEmpty(smsCode)) {
                        Toast.makeText(this@MineBankCardActivity, "请输入验证码", Toast.LENGTH_SHORT).show()
                    } else if (AppCons.Core.SMS_CODE_LENGTH > smsCode.length) {
                        Toast.makeText(this@MineBankCardActivity, "验证码错误", Toast.LENGTH_SHORT).show()
                    } else {
                        removeBankApi()
                    }
                }
            })
        }
        return withdrawPopupWindow!!
    }

    private fun getBankCardRemovePopupWindow(): BankCardRemovePopupWindow {
        if (removeBankPopupWindow == null) {
            removeBankPopupWindow = BankCardRemovePopupWindow(mActivity)
            removeBankPopupWindow?.setOnSureClickListener(object : BankCardRemovePopupWindow.OnSureListener {
                override fun sure() {
                    removeBankApi()
                }
            })
        }
        return removeBankPopupWindow!!
    }
}
