package com.torbevo.blbs.application

import android.app.Application
import android.content.Context
import com.lzy.okgo.OkGo
import com.tencent.mmkv.MMKV

class BLApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = this
        MMKV.initialize(this)
        OkGo.getInstance().init(this)
    }

    companion object {
        lateinit var appContext: Context

        // 本次进程是否已走完启动页
        var isAlreadyLaunch = false

        // 启动页是否正在显示
        var loginWelcomeShow = false

        // 图片防盗链 referer，启动页从 user/tAppSet/cqapi 取得
        var atc: String? = null

        // 登录失效提示是否已弹出，只弹一次
        var isShowShouldLogin = false
    }
}
