/*
 * Home screen with three tabs chosen by a RadioGroup: an order fragment added at start, a
 * statistics fragment added the first time its tab is picked, and a "mine" panel of rows that
 * shows only on its tab. Startup goes through checkLogin first. Without a stored userId it opens
 * login and finishes; otherwise it adds the order fragment and starts the location upload service
 * and the application's location. Row taps go through onClick, and the approval row first asks the
 * server for the review state. platformOffline clears the work flag and posts two EventBus events
 * so that subscribers re-read their state.
 */
package com.torbevo.blbs.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.RadioButton
import com.tencent.mmkv.MMKV
import com.torbevo.blbs.application.BLApplication
import com.torbevo.blbs.beans.bus.ChangeWorkStatusBus
import com.torbevo.blbs.beans.bus.RefreshInfoBus
import com.torbevo.blbs.catus.service.UploadLocaltionService
import com.torbevo.blbs.utils.ToastUtil
import org.greenrobot.eventbus.EventBus
import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseActivity
import com.torbevo.blbs.ui.login.LoginActivity
import com.torbevo.blbs.ui.order.OrderFragment
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.mine.MinePersonalInfoBean
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.ui.mine.MineApproveActivity
import com.torbevo.blbs.ui.mine.MineBankCardActivity
import com.torbevo.blbs.ui.mine.MineWithdrawApplyActivity
import com.torbevo.blbs.ui.mine.MineWithdrawBalanceActivity
import com.torbevo.blbs.ui.payment.CashMoneyResultActivity
import com.torbevo.blbs.ui.user.SafeActivity
import com.torbevo.blbs.ui.mine.MineIncomeActivity
import com.torbevo.blbs.ui.mine.MinePersonalInfoActivity
import com.torbevo.blbs.ui.mine.MineResidentAddressActivity
import com.torbevo.blbs.ui.user.FeedbackActivity
import com.torbevo.blbs.ui.user.UserInfoActivity
import com.torbevo.blbs.ui.order.OrderNearbyActivity
import com.torbevo.blbs.ui.statistical.StatisticalFragment
import com.torbevo.blbs.ui.user.IncomeDetailActivity
import com.torbevo.blbs.ui.user.TodayIncomeDetailActivity
import kotlinx.android.synthetic.main.main_activity.*
import org.jetbrains.anko.startActivity

/**
 * 首页：订单、统计、我的
 */
class MainActivity : BaseActivity() {
    /**
     * Lazy, so init and showTab share one instance; the fragment manager keeps it while it is
     * shown or hidden.
     */
    private val orderFragment by lazy { OrderFragment() }
    /**
     * Created on first use and added to fl_main only when the statistics tab is first checked, in
     * showTab.
     */
    private val statisticalFragment by lazy { StatisticalFragment() }

    /** 我的：订单与收入各行打开 MineIncomeActivity 的 STATUS */
    private val incomeRows = mapOf(
        R.id.row_today_order to 1, R.id.row_week_income to 2, R.id.row_week_order to 3,
        R.id.row_month_income to 4, R.id.row_month_order to 5, R.id.row_wait_all to 6
    )

    override fun initLayout(): Int = R.layout.main_activity

    override fun initTitle(): String = "订单"

    /**
     * Every id listed here and row_logout share this activity as listener, so onClick's when must
     * cover each of them. An id missing from the layout makes findViewById return null and the
     * call throw.
     */
    override fun initView() {
        (incomeRows.keys + listOf(R.id.row_today_income, R.id.row_income, R.id.row_nearby, R.id.row_user_info,
            R.id.row_personal_info, R.id.row_approve, R.id.row_address, R.id.row_feedback, R.id.row_safe, R.id.row_wallet,
            R.id.row_balance, R.id.row_bank_withdraw, R.id.row_bank_cards, R.id.row_messages))
            .forEach { findViewById<View>(it).setOnClickListener(this) }
        row_logout.setOnClickListener(this)
        // Each tab change rebuilds visibility in showTab from the checked id alone.
        rg_tabs.setOnCheckedChangeListener { _, checkedId -> showTab(checkedId) }
    }

    /**
     * The order matters. checkLogin may call finish, and the isFinishing check then stops the
     * fragment commit, service start and location start for a logged-out user.
     */
    override fun init() {
        checkLogin()
        if (isFinishing) return
        supportFragmentManager.beginTransaction().add(R.id.fl_main, orderFragment).commit()
        // 登录后：上传位置、接收推送的服务，和它用的定位
        UploadLocaltionService.start(this)
        (application as BLApplication).startLocation()
    }

    /**
     * One transaction per change. For example, the first tap on statistics hides the order
     * fragment and adds statistics; going back to orders shows it and hides statistics. On the
     * mine tab both fragments are hidden and mine_tab is made visible.
     */
    private fun showTab(checkedId: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        if (checkedId == R.id.rb_order) transaction.show(orderFragment) else transaction.hide(orderFragment)
        if (checkedId == R.id.rb_statistical) {
            // The isAdded check keeps the fragment from being added twice, which the fragment
            // manager rejects; hide is likewise skipped until it has been added.
            if (statisticalFragment.isAdded) transaction.show(statisticalFragment)
            else transaction.add(R.id.fl_main, statisticalFragment)
        } else if (statisticalFragment.isAdded) transaction.hide(statisticalFragment)
        transaction.commit()
        mine_tab.visibility = if (checkedId == R.id.rb_mine) View.VISIBLE else View.GONE
        // The title is the checked button's own label, so a relabelled tab also changes the title.
        setTitleText(findViewById<RadioButton>(checkedId).text.toString())
    }

    // 退出登录（STATUS 0）后回到这里：没有登录信息时去登录
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls see it, not the one that first created
        // the activity.
        setIntent(intent)
        checkLogin()
    }

    private fun checkLogin() {
        // Login state is only a non-empty userId in the default MMKV, which LoginActivity writes
        // on success; null and an empty string both mean logged out.
        if (TextUtils.isEmpty(MMKV.defaultMMKV().decodeString("userId"))) {
            openActivity(LoginActivity::class.java)
            finish()
        }
    }

    /**
     * 平台下线：停止接单，订单页重新读取上班状态
     */
    fun platformOffline() = runOnUiThread {
        // The body runs on the UI thread, so the method may be called from any thread. The flag is
        // cleared before the events are posted so that subscribers reading isWork see false.
        BLApplication.isWork = false
        ToastUtil.show("您已被平台下线，暂时无法接单")
        EventBus.getDefault().post(ChangeWorkStatusBus())
        EventBus.getDefault().post(RefreshInfoBus())
    }

    override fun onClick(v: View) {
        when (v.id) {
            in incomeRows -> startActivity<MineIncomeActivity>("STATUS" to incomeRows.getValue(v.id).toByte())
            R.id.row_today_income -> startActivity<TodayIncomeDetailActivity>()
            R.id.row_income -> startActivity<IncomeDetailActivity>()
            R.id.row_user_info -> startActivity<UserInfoActivity>()
            R.id.row_personal_info -> startActivity<MinePersonalInfoActivity>()
            R.id.row_approve -> openApprove()
            R.id.row_address -> startActivity<MineResidentAddressActivity>()
            R.id.row_feedback -> startActivity<FeedbackActivity>()
            R.id.row_safe -> startActivity<SafeActivity>()
            R.id.row_wallet -> startActivity<CashMoneyResultActivity>()
            R.id.row_balance -> startActivity<MineWithdrawBalanceActivity>()
            R.id.row_bank_withdraw -> startActivity<MineWithdrawApplyActivity>()
            R.id.row_bank_cards -> startActivity<MineBankCardActivity>()
            R.id.row_messages -> startActivity<MessageCenterActivity>()
            R.id.row_nearby -> openActivity(OrderNearbyActivity::class.java)
            R.id.row_logout -> loginOut()
        }
    }

    /**
     * 我的认证：按 helper/getInfo 的审核状态（isHandle 1 通过、2 驳回、3 审核中、4 未提交）打开
     */
    private fun openApprove() {
        // Sends the stored userId as helperId and opens the approval screen only when the body
        // reports success; a failed request opens nothing.
        OkGo.post<MinePersonalInfoBean>(HttpConstant.MINE_PERSONAL_INFO)
            .params("helperId", MMKV.defaultMMKV().decodeString("userId"))
            .execute(object : JsonCallback<MinePersonalInfoBean>() {
                override fun onSuccess(response: Response<MinePersonalInfoBean>) {
                    if (response.body().isSuccess) {
                        // Remaps isHandle to the approval screen's STATUS: 1→1, 2→3, 3→2, and any
                        // other value, including 4, becomes 0. For example, a rejected profile
                        // (isHandle 2) opens with STATUS 3.
                        val status = mapOf(1 to 1, 2 to 3, 3 to 2)[response.body().data.isHandle] ?: 0
                        startActivity<MineApproveActivity>("STATUS" to status)
                    }
                }
            })
    }
}
