/*
 * Stand-in for the maker's library activity cn.kt.baselib.activity.TitleActivity: puts the screen's
 * layout under a title bar (back, title, tv_right).
 */
package cn.kt.baselib.activity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torbevo.blbs.R

open class TitleActivity : BaseActivity() {
    val titleLayout: View get() = findViewById(R.id.titleLayout)
    val tv_right: TextView get() = findViewById(R.id.tv_right)

    override fun setContentView(layoutResID: Int) {
        setContentView(layoutInflater.inflate(layoutResID, null, false))
    }

    /** The content goes below the title bar. */
    override fun setContentView(view: View) {
        super.setContentView(R.layout.title_activity)
        findViewById<ViewGroup>(R.id.title_content).addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        findViewById<View>(R.id.title_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.title_text).text = title
    }

    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        findViewById<TextView>(R.id.title_text)?.text = title
    }
}
