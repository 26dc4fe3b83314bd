package com.torbevo.blbs.ui

import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseActivity

class MainActivity : BaseActivity() {

    override fun initLayout(): Int = R.layout.main_activity

    override fun initTitle(): String = "首页"

    override fun initView() {
    }

    override fun init() {
    }
}
