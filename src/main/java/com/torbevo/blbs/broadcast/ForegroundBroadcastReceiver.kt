/*
 * Opens the login welcome screen on any received broadcast, unless BLApplication says it is
 * already showing.
 */
package com.torbevo.blbs.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torbevo.blbs.application.BLApplication
import com.torbevo.blbs.ui.login.LoginWelcomeActivity

class ForegroundBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        goLauncherActivity(context)
    }

    // 欢迎页未显示时打开欢迎页
    private fun goLauncherActivity(context: Context?) {
        if (!BLApplication.loginWelcomeShow) {
            val intent = Intent(context, LoginWelcomeActivity::class.java)
            // A receiver context needs NEW_TASK to start an activity; SINGLE_TOP reuses the
            // welcome screen when it is already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.startActivity(intent)
        }
    }

}
