/*
 * Collects a bank card holder's name, card number, bank, reserved phone number and SMS code, and
 * posts them to add the card for the user id stored in MMKV. The bank name comes from one of two
 * paths: a lookup by card number once more than 15 characters are typed, or a picker filled from
 * the bank list request. Whichever of these last completes sets the shared bankName field. Sending
 * the SMS code starts a 60-second countdown on the send button, and the card can only be added
 * after the agreement toggle is on.
 */
package com.torbevo.blbs.ui.mine

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import cn.kt.baselib.widget.ProgressDialog

import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseBackActivity
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.BaseBean
import com.torbevo.blbs.beans.mine.MineBankListBean
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.ui.WebActivity
import com.torbevo.blbs.utils.OtherTool
import com.torbevo.blbs.utils.RegexUtil
import com.torbevo.blbs.utils.ToastUtil
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.tencent.mmkv.MMKV

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import java.util.concurrent.TimeUnit

/**
 * Screen for binding a bank card. Every clickable view routes through onClick, and the network
 * callbacks write back into the same fields that addApi and sendSmsApi later validate.
 */
class MineBankCardAddActivity : BaseBackActivity(), View.OnClickListener {
    /**
     * Starts false, so the agreement icon must be tapped once before addApi will submit.
     */
    private var checkAgree = false
    private var dialog: ProgressDialog? = null
    override fun initLayout(): Int? {
        return R.layout.mine_bank_card_add_activity
    }

    override fun initTitle(): String {
        return "银行卡"
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_chooseBank).setOnClickListener(this)
        findViewById<TextView>(R.id.send_code_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_agree).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_agree).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_agreement).setOnClickListener(this)
        findViewById<EditText>(R.id.et_cardNumber).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The lookup fires on every edit while the length is 16 or more. For example, typing a
            // 19-digit card sends four requests, at lengths 16, 17, 18 and 19, and the last
            // response to arrive decides the bank name.
            override fun afterTextChanged(et: Editable?) {
                if (15 < et!!.length) {
                    val numberStr = et.toString()
                    getBankNameByNumberApi(numberStr.trim())
                }
            }

        })
    }

    override fun init() {
        dialog = ProgressDialog(this, R.style.Theme_ProgressDialog)
    }

    /**
     * The view is force-unwrapped because only the views registered in initView use this listener.
     * The icon and its label share one case, so tapping either one toggles the agreement.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_chooseBank -> {
                // The keyboard is hidden before the request so it does not cover the picker that
                // opens when the list arrives.
                OtherTool.hideSoftInput(this)
                getBankListApi()
            }
            R.id.send_code_tv -> {
                sendSmsApi()
            }
            R.id.tv_add -> {
                addApi()
            }
            R.id.iv_agree, R.id.tv_agree -> {
                changeAgree()
            }
            R.id.tv_agreement -> {
                val intent = Intent(mContext, WebActivity::class.java)
                intent.putExtra("TITLE", "百0帮手帮手端用户协议")
                // HTML_URL is a format template, and the "3" fills its placeholder to pick the
                // agreement page that WebActivity loads.
                val url = String.format(HttpConstant.HTML_URL, "3")
                intent.putExtra("URL", url)
                openActivity(intent)
            }
        }
    }

    //改变选中状态
    private fun changeAgree() {
        // The flag and the icon change together, so the image always shows the state that addApi
        // checks.
        checkAgree = !checkAgree
        if (checkAgree)
            findViewById<ImageView>(R.id.iv_agree).setImageResource(R.mipmap.mine_bank_agree_check_on)
        else
            findViewById<ImageView>(R.id.iv_agree).setImageResource(R.mipmap.mine_bank_agree_check_un)
    }

    //添加银行卡
    private fun addApi() {
        // The checks run in screen order, and the first blank value shows its toast and stops. No
        // request is sent until every field is filled and the agreement is accepted.
        val cardName = findViewById<EditText>(R.id.et_name).text.toString().trim()
        if (TextUtils.isEmpty(cardName)) {
            Toast.makeText(this, "请输入本人姓名", Toast.LENGTH_SHORT).show()
            return
        }
        val cardNumber = findViewById<EditText>(R.id.et_cardNumber).text.toString().trim()
        if (TextUtils.isEmpty(cardNumber)) {
            Toast.makeText(this, "请输入本人储蓄卡号", Toast.LENGTH_SHORT).show()
            return
        }
        // bankName is never typed directly. It is only non-empty after a successful number lookup
        // or a picker choice.
        if (TextUtils.isEmpty(bankName)) {
            Toast.makeText(this, "请选择银行卡", Toast.LENGTH_SHORT).show()
            return
        }
        val phone = findViewById<EditText>(R.id.new_phone_et).text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入银行预留手机号", Toast.LENGTH_SHORT).show()
            return
        }
        val code = findViewById<EditText>(R.id.sms_code_et).text.toString().trim()
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show()
            return
        }
        if (!checkAgree) {
            Toast.makeText(this, "请先阅读并同意用户协议", Toast.LENGTH_SHORT).show()
            return
        }
        OkGo.post<BaseBean>(HttpConstant.MINE_BANK_ADD)
                .params("helperId", userId)
                .params("bankCardNumber", cardNumber)
                .params("cardPeople", cardName)
                .params("phone", phone)
                .params("code", code)
                .params("bankName", bankName)
                .execute(object : JsonCallback<BaseBean>() {
                    // The screen closes only when the server reports success. Otherwise it stays
                    // open with the entered values intact.
                    override fun onSuccess(response: Response<BaseBean>?) {
                        if (response!!.body().isSuccess()) {
                            Toast.makeText(this@MineBankCardAddActivity, "添加银行卡成功", Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    }
                })
    }

    private var timeDisposable: Disposable? = null
    /**
     * Length of the resend countdown in seconds. time counts down from this value and is set back
     * to it when a run ends.
     */
    private val TIME_TOTAL = 60
    private var time = TIME_TOTAL

    private fun countDown() {
        // a second send replaces the running countdown
        timeDisposable?.dispose()
        // Ticks arrive once per second on the main thread so they can update the button.
        // doOnSubscribe runs before the first tick, disabling the button and showing the full
        // count, for example "60s".
        timeDisposable = Observable.interval(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(disposable: Disposable?) {
                        findViewById<TextView>(R.id.send_code_tv).isEnabled = false
                        findViewById<TextView>(R.id.send_code_tv).setTextColor(ContextCompat.getColor(mContext, R.color.gray_9))
                        findViewById<TextView>(R.id.send_code_tv).setBackgroundResource(R.drawable.mine_bank_card_add_get_verification_gray_bg)
                        findViewById<TextView>(R.id.send_code_tv).text = time.toString() + "s"
                    }
                })
                .subscribe {
                    // Each tick shows one second less: 59s after the first tick, 1s after the
                    // 59th. The 60th tick reaches 0, ends the subscription and restores the
                    // enabled orange button.
                    time--
                    findViewById<TextView>(R.id.send_code_tv).text = time.toString() + "s"
                    if (0 == time) {
                        timeDisposable!!.dispose()
                        findViewById<TextView>(R.id.send_code_tv).text = "获取验证码"
                        findViewById<TextView>(R.id.send_code_tv).isEnabled = true
                        time = TIME_TOTAL
                        findViewById<TextView>(R.id.send_code_tv).setTextColor(ContextCompat.getColor(mContext, R.color.orange))
                        findViewById<TextView>(R.id.send_code_tv).setBackgroundResource(R.drawable.mine_bank_card_add_get_verification_bg)
                    }
                }
    }

    /**
     * The field is nulled after disposal, so a later call, or the ?. in countDown, finds nothing
     * to stop.
     */
    private fun disposeTime() {
        timeDisposable?.let {
            if (!it.isDisposed)
                it.dispose()
            timeDisposable = null
        }
    }

    /**
     * The timer is stopped before the activity is torn down so that no tick updates views of a
     * destroyed screen.
     */
    override fun onDestroy() {
        disposeTime()
        super.onDestroy()
    }

    //发送验证码
    private fun sendSmsApi() {
        // The SMS request needs the same minimum card length of 16 that triggers the automatic
        // bank lookup. It also needs a selected bank and a phone number that passes
        // RegexUtil.isMobile.
        val cardNumber = findViewById<EditText>(R.id.et_cardNumber).text.toString().trim()
        if (TextUtils.isEmpty(cardNumber)) {
            Toast.makeText(this, "请输入银行卡号", Toast.LENGTH_SHORT).show()
            return
        }
        if (16 > cardNumber.length) {
            Toast.makeText(this, "请输入正确的银行卡号", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(bankName)) {
            Toast.makeText(this, "请选择银行", Toast.LENGTH_SHORT).show()
            return
        }
        val phone = findViewById<EditText>(R.id.new_phone_et).text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show("请输入手机号")
            return
        }
        if (!RegexUtil.isMobile(phone)) {
            ToastUtil.show("手机号码格式不正确")
            return
        }
        // The code is requested for the entered phone under type 4. The countdown only starts
        // after the server confirms the send, so a failed send leaves the button usable.
        OkGo.post<BaseBean>(HttpConstant.LOGIN_REGISTERED_SMS)
                .params("helperId", userId)
                .params("newAccountNumber", phone)//新手机号
                .params("type", 4)
                .execute(object : JsonCallback<BaseBean>() {
                    override fun onSuccess(response: Response<BaseBean>?) {
                        if (response!!.body().isSuccess()) {
                            ToastUtil.show("发送成功")
                            countDown()
                        }
                    }
                })
    }

    private var bankPicker: OptionsPickerView<String>? = null
    /**
     * Holds the bank names in the same order as mineBankList.data, so a picker index maps directly
     * to a name.
     */
    private val bankNameArr by lazy { ArrayList<String>() }//银行卡名称
    /**
     * Stays -1 until the user confirms a choice in the picker.
     */
    private var chooseBankPos = -1
    /**
     * An empty string means no bank is known. Both addApi and sendSmsApi reject it, and a failed
     * number lookup sets it back to empty.
     */
    private var bankName = ""
    private var mineBankList: MineBankListBean? = null
    /**
     * The user id is read from MMKV on first use and is sent as helperId with the add and SMS
     * requests.
     */
    private val userId by lazy { MMKV.defaultMMKV().decodeString("userId") }

    //获取银行卡列表
    private fun getBankListApi() {
        // The list is fetched again each time the chooser is tapped, and the name array is rebuilt
        // from the response. If the server returns no banks, no picker is shown.
        OkGo.post<MineBankListBean>(HttpConstant.MINE_BANK_LIST)
                .execute(object : JsonCallback<MineBankListBean>() {
                    override fun onSuccess(response: Response<MineBankListBean>?) {
                        if (response!!.body().isSuccess()) {
                            mineBankList = response.body()
                            bankNameArr.clear()
                            for (bean in mineBankList!!.data)
                                bankNameArr.add(bean.bankName)
                            if (bankNameArr.size > 0)
                                showBankListPicker()
                        }
                    }
                })
    }

    //根据银行卡号获取银行卡名称
    private fun getBankNameByNumberApi(bankNum: String) {
        OkGo.post<String>(HttpConstant.MINE_BANK_NAME_BY_NUM)
                .params("bankNumber", bankNum)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        // The response is parsed by hand rather than through JsonCallback. A code
                        // of 0 means the data field holds the bank name, and any other code clears
                        // both the field and the label.
                        val json = JSONObject(response!!.body())
                        if (0 == json.getInt("code")) {
                            bankName = json.getString("data")
                            findViewById<TextView>(R.id.tv_bankName).text = bankName
                        } else {
                            bankName = ""
                            findViewById<TextView>(R.id.tv_bankName).text = ""
                        }
                    }
                })
    }

    //展示银行卡选择弹框
    private fun showBankListPicker() {
        //条件选择器
        if (null == bankPicker)
            // The picker is built once and reused. Its selection listener reads bankNameArr at the
            // time of selection, so it always sees the most recently loaded list.
            bankPicker = OptionsPickerBuilder(mContext, object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                    //返回的分别是三个级别的选中位置
                    chooseBankPos = options1
                    // Only the first-level index is used, because the picker has a single column
                    // of bank names.
                    bankName = bankNameArr[chooseBankPos]
                    findViewById<TextView>(R.id.tv_bankName).text = bankName
                }
            }).build()
        // The current names are loaded before each show, so a reused picker reflects the latest
        // list response.
        bankPicker!!.setPicker(bankNameArr)
        bankPicker!!.show()
    }
}
