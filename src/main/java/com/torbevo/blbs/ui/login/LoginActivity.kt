package com.torbevo.blbs.ui.login

import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseActivity

class LoginActivity : BaseActivity() {

    override fun initLayout(): Int = R.layout.login_activity

    override fun initTitle(): String = "登录"

    override fun initView() {
    }

    override fun init() {
    }
}
