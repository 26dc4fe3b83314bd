/*
 * Shows the withdrawable balance, fetched again on each onResume from the same endpoint the apply
 * screen uses, and opens the bill list from tv_bill. The withdraw button only shows a notice and
 * starts no other screen.
 */
package com.torbevo.blbs.ui.mine

import android.view.View
import android.widget.Toast

import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseBackActivity
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.mine.MineCanWithdrawMoneyBean
import com.torbevo.blbs.constant.HttpConstant
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.mine_withdraw_balance_activity.*

import org.jetbrains.anko.internals.AnkoInternals

class MineWithdrawBalanceActivity : BaseBackActivity() {
    override fun initLayout(): Int? {
        return layoutRes()
    }

    override fun initView() {
        tv_withdraw.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Only a toast is shown here; this screen does not open MineWithdrawApplyActivity.
                Toast.makeText(this@MineWithdrawBalanceActivity, "此功能暂未开放，需提现请联系平台", Toast.LENGTH_SHORT).show()
            }
        })
        tv_bill.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // Starts MineBillActivity with an empty extras array.
                AnkoInternals.internalStartActivity(
                    this@MineWithdrawBalanceActivity,
                    MineBillActivity::class.java,
                    arrayOf<Pair<String, Any?>>()
                )
            }
        })
    }

    /**
     * 获取可提现余额
     */
    private fun getCanWithdrawMoney(){
        OkGo.post<MineCanWithdrawMoneyBean>(HttpConstant.MINE_CAN_WITHDRAW_MONEY)
            .params("helperId",userId)
            .execute(object :JsonCallback<MineCanWithdrawMoneyBean>(){
                override fun onSuccess(response: Response<MineCanWithdrawMoneyBean>?) {
                    // If the response is not successful, the label keeps whatever text it had
                    // before.
                    if (response!!.body().isSuccess){
                        tv_balance.text = "¥"+java.lang.String.format("%.2f", response.body().data)
                    }
                }
            })
    }

    /**
     * Left empty because the balance is loaded in onResume instead.
     */
    override fun init() {
    }

    override fun onResume() {
        super.onResume()
        // Fetching on every resume refreshes the balance after the user returns from the bill
        // screen or any other activity.
        getCanWithdrawMoney()
    }

    private val userId by lazy { MMKV.defaultMMKV().decodeString("userId") } //助手ID

    protected fun layoutRes(): Int {
        return R.layout.mine_withdraw_balance_activity
    }

    override fun initTitle(): String {
        return "可提现余额"
    }
}
