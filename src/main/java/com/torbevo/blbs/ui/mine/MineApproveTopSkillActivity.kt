/*
 * Shows the top-level service categories for the current user and returns the user's final choice.
 * Clicking the entry with id "60" returns its "ID" and "NAME" at once. Clicking any other entry
 * opens MineApproveServiceTypeActivity with request code 0. When that screen returns RESULT_OK,
 * onActivityResult passes its intent on unchanged, so the caller gets the sub-screen's "NAME" and
 * "ID", not this list's entry.
 */
package com.torbevo.blbs.ui.mine

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils

import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseAdapter
import com.torbevo.blbs.base.BaseBackActivity
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.mine.MineApproveTopSkillBean
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.ui.mine.adapter.MineApproveTopSkillAdapter
import com.torbevo.blbs.utils.OtherTool
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.tencent.mmkv.MMKV

import java.util.ArrayList

import kotlinx.android.synthetic.main.mine_approve_top_skill_activity.*

import org.jetbrains.anko.startActivityForResult

class MineApproveTopSkillActivity : BaseBackActivity() {

    private val mAdapter by lazy { MineApproveTopSkillAdapter(mContext, ArrayList()) }
    /**
     * Read from the default MMKV store the first time getTopApi needs it.
     */
    private val userId by lazy { MMKV.defaultMMKV().decodeString("userId") }
    private var skillName: String = ""
    private var skillId: String = ""

    override fun initTitle() = "服务类型"

    override fun initLayout() = R.layout.mine_approve_top_skill_activity

    override fun initView() {
        OtherTool.configRecyclerView(rv_topSkill, LinearLayoutManager(this))
        rv_topSkill.adapter = mAdapter
    }

    override fun init() {
        mAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun click(position: Int) {
                val bean = mAdapter.getItem(position)
                skillId = bean.id
                skillName = bean.serviceName
                // Only id "60" skips the sub-screen and returns directly.
                if (TextUtils.equals("60", bean.id)) {
                    val mIntent = Intent()
                    mIntent.putExtra("ID", skillId)
                    mIntent.putExtra("NAME", bean.serviceName)
                    setResult(Activity.RESULT_OK, mIntent)
                    finish()
                } else {
                    // No extras are passed, so the sub-screen loads its own list on its own.
                    startActivityForResult<MineApproveServiceTypeActivity>(0)
                }
            }
        })
        getTopApi()
    }

    /**
     * 服务大类 api
     */
    private fun getTopApi() {
        OkGo.post<MineApproveTopSkillBean>(HttpConstant.MINE_APPROVE_TOP_SKILL)
            .params("helperId", userId)
            .execute(object : JsonCallback<MineApproveTopSkillBean>() {
                override fun onSuccess(response: Response<MineApproveTopSkillBean>?) {
                    // If the body does not report success, the list is left unchanged and the user
                    // sees no message.
                    if (response!!.body().isSuccess) {
                        mAdapter.setNewData(response.body().data)
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 matches the launch above. If the sub-screen is cancelled, this screen
        // stays open so another category can be picked.
        if (requestCode == 0 && Activity.RESULT_OK == resultCode) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

}
