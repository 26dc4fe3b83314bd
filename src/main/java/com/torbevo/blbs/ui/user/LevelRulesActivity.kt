/*
 * Shows the level rules by loading the system settings from "user/tSystemSet/getSystemSet" once
 * when the screen opens. onSuccess reads the online-hours and order-count thresholds for levels 2,
 * 3 and 4 and writes one sentence per level into three text views.
 */
package com.torbevo.blbs.ui.user

import android.os.Bundle
import android.widget.TextView

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.optString

import com.torbevo.blbs.R
import com.torbevo.blbs.net.Api
import com.torbevo.blbs.net.RespSubscriber
import com.google.gson.JsonObject

class LevelRulesActivity : TitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_rules)
        title = "等级规则"
        showDialog()
        getData()
    }

    private fun getData() {
        Api.get()
            .post("user/tSystemSet/getSystemSet")
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                override fun onSuccess(result: JsonObject?, message: String?) {
                    // A null result leaves the three text views as the layout defines them.
                    result?.run {
                        val onlineTimeTwo = optString("onlineTimeTwo")
                        val joinBillTwo = optString("joinBillTwo")
                        val onlineTimeThree = optString("onlineTimeThree")
                        val joinBillThree = optString("joinBillThree")
                        val onlineTimeFour = optString("onlineTimeFour")
                        val joinBillFour = optString("joinBillFour")
                        // Each level pairs its own online-hours key with its own order-count key,
                        // for example onlineTimeTwo with joinBillTwo for level 2, and both values
                        // are placed into the text just as the server returned them.
                        findViewById<TextView>(R.id.tvContent1)!!.text = "本月在线时长满${onlineTimeTwo}小时且接单量满${joinBillTwo}单，等级为2级"
                        findViewById<TextView>(R.id.tvContent2)!!.text = "本月在线时长满${onlineTimeThree}小时且接单量满${joinBillThree}单，等级为3级"
                        findViewById<TextView>(R.id.tvContent3)!!.text = "本月在线时长满${onlineTimeFour}小时且接单量满${joinBillFour}单，等级为4级"
                    }
                }

                override fun showToast(): Boolean = true

                // Only the base handling runs here, and since showToast returns true, errors are
                // shown to the user.
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                }
            })
    }
}
