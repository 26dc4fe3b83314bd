/*
 * Adds one radio button for each entry of cancel_reason_helper and checks the choice. It then
 * posts the zero-based reason index and the description to ORDER_CANCEL for the order in the "id"
 * extra. On success it returns RESULT_OK and closes. The loading dialog cannot be cancelled and is
 * closed in onFinish after either outcome.
 */
package com.torbevo.blbs.ui

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import cn.kt.baselib.activity.TitleActivity
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.tencent.mmkv.MMKV
import com.torbevo.blbs.R
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.BaseBean
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.utils.ToastUtil

/**
 * 取消订单：选择原因（最后一项为其他原因，需填写说明），提交后返回 RESULT_OK
 */
class CancelOrderActivity : TitleActivity() {
    /**
     * Lazy, so the resources are read only after the activity exists.
     */
    private val reasons by lazy { resources.getStringArray(R.array.cancel_reason_helper) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancel_order)
        title = "取消订单"
        val group = findViewById<RadioGroup>(R.id.rg_reason)
        reasons.forEachIndexed { index, reason ->
            group.addView(RadioButton(this).apply {
                // The ids start at 1, and subtracting 1 later gives the index back. Example: with
                // four reasons the ids are 1 to 4, and choosing the third gives id 3, so reason 2.
                id = index + 1
                text = reason
            })
        }
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // When nothing is checked, the RadioGroup reports -1, so reason becomes -2 and fails
            // the check below.
            val reason = group.checkedRadioButtonId - 1
            val description = findViewById<EditText>(R.id.et_description).text.toString().trim()
            if (reason < 0) {
                ToastUtil.show("请选择取消原因")
                return@setOnClickListener
            }
            // Only the last reason needs a description. With four reasons that is index 3, and an
            // empty description is rejected.
            if (reason == reasons.size - 1 && description.isEmpty()) {
                ToastUtil.show("请填写取消说明")
                return@setOnClickListener
            }
            cancelOrder(reason, description)
        }
    }

    private fun cancelOrder(reason: Int, description: String) {
        showDialog(canCancel = false)
        OkGo.post<BaseBean>(HttpConstant.ORDER_CANCEL)
            .params("helperId", MMKV.defaultMMKV().decodeString("userId"))
            .params("orderRecordId", intent.getStringExtra("id"))
            .params("cancelOrderReason", reason)
            .params("cancelOrderDescription", description)
            .execute(object : JsonCallback<BaseBean>() {
                override fun onSuccess(response: Response<BaseBean>) {
                    // When the body reports failure the screen stays open, and onFinish still
                    // closes the loading dialog.
                    if (response.body().isSuccess) {
                        ToastUtil.show("取消成功")
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }

                override fun onFinish() {
                    // onFinish runs after both success and error, so the loading dialog is always
                    // closed.
                    dismissDialog()
                }
            })
    }
}
