/*
 * Shows a full-screen, three-page image guide before login. init builds three full-size image
 * views and hands them to a pager adapter, and a page listener shows the skip button only on the
 * last page. Tapping skip opens the login screen and finishes this one.
 */
package com.torbevo.blbs.ui.login

import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseActivity
import kotlinx.android.synthetic.main.login_guide_activity.*
import java.util.ArrayList

class LoginGuideActivity : BaseActivity(), View.OnClickListener {
    /**
     * Holds the three guide pages; it is filled once in init and read by the adapter for both
     * count and views.
     */
    private val mViewArr: ArrayList<ImageView> by lazy { ArrayList<ImageView>() }

    override fun initView() {
        tv_skip.setOnClickListener(this)
    }

    override fun setBeforeContent() {
        // A window feature has to be requested before the content view is set, which is why this
        // runs in the before-content hook and not in initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun init() {
        val one = ImageView(mContext)
        val two = ImageView(mContext)
        val three = ImageView(mContext)
        one.scaleType = ImageView.ScaleType.FIT_XY
        two.scaleType = ImageView.ScaleType.FIT_XY
        three.scaleType = ImageView.ScaleType.FIT_XY
        // One LayoutParams instance is shared by all three images, each filling the pager.
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        one.layoutParams = params
        two.layoutParams = params
        three.layoutParams = params
        one.setImageResource(R.mipmap.login_launch_one)
        two.setImageResource(R.mipmap.login_launch_two)
        three.setImageResource(R.mipmap.login_launch_three)
        mViewArr.add(one)
        mViewArr.add(two)
        mViewArr.add(three)
        vp_guide.adapter = GuideViewPager(mViewArr)
        vp_guide.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Position 2 is the third and last page, so skip appears only there; adding or
                // removing pages means changing this index.
                if (2 == position) {
                    tv_skip.visibility = View.VISIBLE
                } else {
                    tv_skip.visibility = View.GONE
                }
            }
        })
    }


    override fun initLayout(): Int {
        return R.layout.login_guide_activity
    }

    override fun initTitle(): String? {
        return ""
    }

    /**
     * The adapter never creates views; it adds and removes the same prebuilt image views as pages
     * scroll in and out.
     */
    private class GuideViewPager(private val views: ArrayList<ImageView>) : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == `object`
        }

        override fun getCount(): Int {
            return views.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(views[position])
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(views[position])
            return views[position]
        }

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_skip -> {
                openActivity(LoginActivity::class.java)
                // Finishing here means pressing back on the login screen does not return to the
                // guide.
                finish()
            }
        }
    }
}
