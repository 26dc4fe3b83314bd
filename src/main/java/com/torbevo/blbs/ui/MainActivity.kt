package com.torbevo.blbs.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.tencent.mmkv.MMKV
import com.torbevo.blbs.application.BLApplication
import com.torbevo.blbs.beans.bus.ChangeWorkStatusBus
import com.torbevo.blbs.catus.service.UploadLocaltionService
import com.torbevo.blbs.utils.ToastUtil
import org.greenrobot.eventbus.EventBus
import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseActivity
import com.torbevo.blbs.ui.login.LoginActivity
import com.torbevo.blbs.ui.order.OrderFragment
import com.torbevo.blbs.ui.order.OrderNearbyActivity
import kotlinx.android.synthetic.main.main_activity.*

/**
 * 首页：订单、统计、我的
 */
class MainActivity : BaseActivity() {
    private val orderFragment by lazy { OrderFragment() }

    override fun initLayout(): Int = R.layout.main_activity

    override fun initTitle(): String = "订单"

    override fun initView() {
        row_nearby.setOnClickListener(this)
        row_logout.setOnClickListener(this)
        rg_tabs.setOnCheckedChangeListener { _, checkedId -> showTab(checkedId) }
    }

    override fun init() {
        checkLogin()
        if (isFinishing) return
        supportFragmentManager.beginTransaction().add(R.id.fl_main, orderFragment).commit()
        // 登录后：上传位置、接收推送的服务，和它用的定位
        UploadLocaltionService.start(this)
        (application as BLApplication).startLocation()
    }

    private fun showTab(checkedId: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        if (checkedId == R.id.rb_order) transaction.show(orderFragment) else transaction.hide(orderFragment)
        transaction.commit()
        mine_tab.visibility = if (checkedId == R.id.rb_mine) View.VISIBLE else View.GONE
        setTitleText(if (checkedId == R.id.rb_order) "订单" else "我的")
    }

    // 退出登录（STATUS 0）后回到这里：没有登录信息时去登录
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        checkLogin()
    }

    private fun checkLogin() {
        if (TextUtils.isEmpty(MMKV.defaultMMKV().decodeString("userId"))) {
            openActivity(LoginActivity::class.java)
            finish()
        }
    }

    /**
     * 平台下线：停止接单，订单页重新读取上班状态
     */
    fun platformOffline() = runOnUiThread {
        BLApplication.isWork = false
        ToastUtil.show("您已被平台下线，暂时无法接单")
        EventBus.getDefault().post(ChangeWorkStatusBus())
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.row_nearby -> openActivity(OrderNearbyActivity::class.java)
            R.id.row_logout -> loginOut()
        }
    }
}
