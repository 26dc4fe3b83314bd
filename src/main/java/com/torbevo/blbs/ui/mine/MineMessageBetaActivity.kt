/*
 * Shows a two-tab message screen where tapping a tab header changes which of two lazily created
 * fragments is visible in the fl_message container. init selects the first tab, and onClick sends
 * each header tap to changeFragment. changeFragment un-highlights the current tab and hides its
 * fragment, then highlights the new tab and adds or shows its fragment, all in one transaction.
 * fragmentType is the only record of which tab is active.
 */
package com.torbevo.blbs.ui.mine

import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.view.View
import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseBackActivity
import com.torbevo.blbs.fragments.OrderMessageFragment
import com.torbevo.blbs.fragments.SystemMessageFragment
import kotlinx.android.synthetic.main.mine_message_beta_activity.*
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

class MineMessageBetaActivity : BaseBackActivity(), View.OnClickListener {
    //通知
    private val FRAGMENT_TYPE_TZ: Byte = 0x01
    //消息
    private val FRAGMENT_TYPE_XX:Byte=0x02

    private var tzFragment: OrderMessageFragment? = null
    private var xxFragment:SystemMessageFragment?=null
    /**
     * Starts at a value that matches neither tab, so the first changeFragment call is never
     * skipped.
     */
    private var fragmentType: Byte = 0x80.toByte()


    override fun initLayout(): Int = R.layout.mine_message_beta_activity
    override fun initView() {
        fl_tz.setOnClickListener(this)
        fl_xx.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fl_tz -> {
                changeFragment(FRAGMENT_TYPE_TZ)
            }
            R.id.fl_xx -> {
                changeFragment(FRAGMENT_TYPE_XX)
            }
        }
    }


    override fun init() {
        changeFragment(FRAGMENT_TYPE_TZ)
    }

    /**
     * Tapping the tab that is already active returns early. For example, init passes 0x01 while
     * the old value is 0x80, so the else branch runs. It only recolours the message tab, because
     * xxFragment is still null. Then tzFragment is created and added.
     */
    private fun changeFragment(type: Byte) {
        if (fragmentType == type)
            return
        var beginTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        if (FRAGMENT_TYPE_TZ == fragmentType) {
            tv_tz.textColor = ContextCompat.getColor(mContext, R.color.b_3)
            v_tz.backgroundColor = ContextCompat.getColor(mContext, R.color.transparent)
            // tzFragment is non-null here because fragmentType becomes TZ only after tzFragment
            // has been created below.
            beginTransaction.hide(tzFragment!!)
        } else {
            tv_message.textColor = ContextCompat.getColor(mContext, R.color.b_3)
            v_message.backgroundColor = ContextCompat.getColor(mContext, R.color.transparent)
            xxFragment?.let { beginTransaction.hide(it) }
        }
        this.fragmentType = type
        if (FRAGMENT_TYPE_TZ == fragmentType) {
            tv_tz.textColor = ContextCompat.getColor(mContext, R.color.orange)
            v_tz.backgroundColor = ContextCompat.getColor(mContext, R.color.orange)
            //通知
            if (tzFragment == null) {
                tzFragment = OrderMessageFragment()
                beginTransaction.add(R.id.fl_message, tzFragment!!)
            } else
                beginTransaction.show(tzFragment!!)
        } else {
            tv_message.textColor = ContextCompat.getColor(mContext, R.color.orange)
            v_message.backgroundColor = ContextCompat.getColor(mContext, R.color.orange)
            //消息
            if (xxFragment == null) {
                xxFragment = SystemMessageFragment()
                beginTransaction.add(R.id.fl_message, xxFragment!!)
            } else
                beginTransaction.show(xxFragment!!)
        }
        // Commits even after onSaveInstanceState without throwing, but the tab switch can be lost
        // if the state is restored.
        beginTransaction.commitAllowingStateLoss()

    }


    override fun initTitle() = ""

}
