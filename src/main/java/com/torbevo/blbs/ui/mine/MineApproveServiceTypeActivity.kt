/*
 * Shows a list of service types and returns the one the user picks. The list is loaded once from
 * MINE_APPROVE_SKILL with type 1. Each entry may carry its own child list as JSON text under
 * "helperType". Clicking an entry with children replaces the list in place with those children,
 * parsed by the same formatData. Clicking an entry without children returns its "NAME" and "ID"
 * with RESULT_OK and closes the screen.
 */
package com.torbevo.blbs.ui.mine

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils

import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseAdapter
import com.torbevo.blbs.base.BaseBackActivity
import com.torbevo.blbs.beans.mine.MineApproveServiceTypeBean
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.ui.mine.adapter.MineApproveServiceTypeAdapter
import com.torbevo.blbs.utils.OtherTool
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response

import java.util.ArrayList

import kotlinx.android.synthetic.main.mine_approve_skill_activity.*

import org.jetbrains.anko.toast
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MineApproveServiceTypeActivity : BaseBackActivity() {

    private val mAdapter by lazy { MineApproveServiceTypeAdapter(mContext, ArrayList()) }

    override fun initTitle() = "服务类型"

    override fun initLayout() = R.layout.mine_approve_skill_activity

    override fun initView() {

    }

    override fun init() {
        // Turns off the refresh layout, because the list is only loaded by the request in init and
        // by drilling into children.
        srl_skill.isEnabled = false
        OtherTool.configRecyclerView(rv_skill, LinearLayoutManager(mContext))
        rv_skill.adapter = mAdapter
        mAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun click(position: Int) {
                val bean = mAdapter.getItem(position)
                // An empty child string marks a leaf entry. formatData stores "" when "helperType"
                // is missing.
                if (TextUtils.isEmpty(bean.child)) {
                    val mIntent = Intent()
                    mIntent.putExtra("NAME", bean.name)
                    mIntent.putExtra("ID",bean.id)
                    setResult(Activity.RESULT_OK, mIntent)
                    finish()
                } else {
                    // This branch runs only when child is non-null and non-empty. It must hold a
                    // JSON array in the same shape as the server's data.
                    formatData(bean.child!!)
                }
            }
        })
        getServiceTypeApi()
    }

    /**
     * 获取服务类型 api
     */
    private fun getServiceTypeApi() {
        OkGo.post<String>(HttpConstant.MINE_APPROVE_SKILL)
            .params("type",1)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    val json = JSONObject(response.body())
                    // Code 0 means success, and "data" then holds the JSON array text. Any other
                    // code shows the server's message, and the list stays as it was.
                    if (json.getInt("code") == 0) {
                        formatData(json.getString("data"))
                    } else {
                        toast(json.getString("message"))
                    }
                }
            })
    }

    private fun formatData(jsonStr: String) {
        val jsonArray = JSONArray(jsonStr)
        val dataList = ArrayList<MineApproveServiceTypeBean>()
        for (index in 0 until jsonArray.length()) {
            val bean = MineApproveServiceTypeBean()
            // Each array element wraps its id and serviceName in a "serviceType" object, while
            // "helperType" sits beside it on the element itself.
            val part = jsonArray.getJSONObject(index).getJSONObject("serviceType")
            bean.id = part.getString("id")
            bean.name = part.getString("serviceName")
            try {
                // getString also returns an array value as its JSON text. A missing key throws
                // JSONException, which the catch below turns into a leaf.
                bean.child = jsonArray.getJSONObject(index).getString("helperType").toString()
            } catch (e: JSONException) {
                bean.child = ""
            } finally {
                // Runs in finally, so the bean is added whether or not "helperType" was present.
                dataList.add(bean)
            }
        }
        // Replaces the shown list rather than appending, so drilling into children swaps out the
        // current level.
        mAdapter.setNewData(dataList)
    }

}
