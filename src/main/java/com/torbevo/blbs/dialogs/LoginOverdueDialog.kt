/*
 * An activity shown as a dialog that cannot be closed by touching outside it or by pressing back.
 * Its only way out is the confirm button. That button clears the stored login, resets
 * isShowShouldLogin so a later expiry can show this again, and opens LoginActivity as a new task.
 */
package com.torbevo.blbs.dialogs

import android.content.Intent
import android.widget.TextView
import com.torbevo.blbs.R
import com.torbevo.blbs.application.BLApplication
import com.torbevo.blbs.base.BaseActivity
import com.torbevo.blbs.exts.clearLoginInfo
import com.torbevo.blbs.ui.login.LoginActivity

/**
 * 登录失效：确认后清除登录信息，回到登录页
 */
class LoginOverdueDialog : BaseActivity() {

    override fun initLayout(): Int = R.layout.login_overdue_dialog

    override fun initTitle(): String = ""

    override fun initView() {
        setFinishOnTouchOutside(false)
        // The "msg" extra replaces the layout's default text only when it is present.
        intent.getStringExtra("msg")?.let { findViewById<TextView>(R.id.tv_msg).text = it }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            clearLoginInfo(this)
            BLApplication.isShowShouldLogin = false
            openActivity(Intent(this, LoginActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
    }

    override fun init() {
    }

    /**
     * This is left empty so the back key does nothing.
     */
    override fun onBackPressed() {
    }
}
