package com.torbevo.blbs.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.tencent.mmkv.MMKV
import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseActivity
import com.torbevo.blbs.ui.login.LoginActivity
import kotlinx.android.synthetic.main.main_activity.*

/**
 * 首页：订单、统计、我的
 */
class MainActivity : BaseActivity() {

    override fun initLayout(): Int = R.layout.main_activity

    override fun initTitle(): String = "我的"

    override fun initView() {
        row_logout.setOnClickListener(this)
    }

    override fun init() {
        checkLogin()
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

    override fun onClick(v: View) {
        when (v.id) {
            R.id.row_logout -> loginOut()
        }
    }
}
