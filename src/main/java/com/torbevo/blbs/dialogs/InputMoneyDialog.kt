/*
 * A centred 300dp dialog where the helper enters a service fee for the order whose id is in the
 * "id" argument. The right button checks the number and posts it with statusCode "1", the stored
 * userId and the last known position to ORDER_UPDATE_STATE. On success it passes the amount to
 * dialogListener with which = 1 and closes. The left button closes the dialog without sending a
 * request.
 */
package com.torbevo.blbs.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cn.kt.baselib.fragment.BaseDialogFragment
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.tencent.mmkv.MMKV
import com.torbevo.blbs.R
import com.torbevo.blbs.application.BLApplication
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.BaseBean
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.utils.ToastUtil
import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

/**
 * 填写帮帮费用：提交订单 id 的服务费用，成功后通知监听
 */
class InputMoneyDialog : BaseDialogFragment<String>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The size is set here because the dialog's window exists by this point. dip converts
        // 300dp to pixels for the current screen.
        dialog?.window?.setLayout(requireActivity().dip(300), wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_input_money, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_left).setOnClickListener { dismissAllowingStateLoss() }
        requireView().findViewById<TextView>(R.id.tv_right).setOnClickListener {
            val money = requireView().findViewById<EditText>(R.id.et_money).text.toString().trim().toDoubleOrNull()
            // Zero and negative amounts are rejected in the same way as text that is not a number.
            if (money == null || money <= 0) {
                ToastUtil.show("请输入帮帮费用")
                return@setOnClickListener
            }
            submit(money)
        }
    }

    private fun submit(money: Double) {
        OkGo.post<BaseBean>(HttpConstant.ORDER_UPDATE_STATE)
            .params("helperId", MMKV.defaultMMKV().decodeString("userId"))
            .params("orderRecordId", arguments?.getString("id"))
            .params("statusCode", "1")
            .params("serviceCost", money)
            .params("longitude", BLApplication.lng)
            .params("latitude", BLApplication.lat)
            .execute(object : JsonCallback<BaseBean>() {
                override fun onSuccess(response: Response<BaseBean>) {
                    // If isSuccess is false there is no toast and the dialog stays open. A network
                    // error shows no toast either, because the callback uses the no-argument
                    // constructor.
                    if (response.body().isSuccess) {
                        ToastUtil.show("提交成功")
                        // The amount goes out as Double.toString, so an input of 12 arrives as
                        // "12.0".
                        dialogListener?.onClick(1, money.toString())
                        // dismissAllowingStateLoss is used because the response may come back
                        // after the host has saved its state.
                        dismissAllowingStateLoss()
                    }
                }
            })
    }
}
