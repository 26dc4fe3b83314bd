/*
 * Stand-in for the maker's library dialog cn.kt.baselib.widget.ProgressDialog: a spinner and a
 * message.
 */
package cn.kt.baselib.widget

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.torbevo.blbs.R

class ProgressDialog(context: Context, theme: Int) : Dialog(context, theme) {
    init {
        setContentView(R.layout.view_loading_progress)
    }

    fun setMessage(message: String) {
        findViewById<TextView>(R.id.current_action).text = message
    }
}
