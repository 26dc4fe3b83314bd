/*
 * Shows and edits a helper's profile, keyed by the user id stored in MMKV under "userId". On init
 * it posts for personal info; when the handle flag is nonzero it shows the contact rows and chains
 * a second request for approval details, which fill the contact and charge fields. Two popups
 * collect a new charge or contact number; after validation, each posts to the same submit endpoint
 * with type 3 and reloads the profile on success. Tapping the head row runs a pick, crop and
 * upload chain through request codes 0 and 1.
 */
package com.torbevo.blbs.ui.mine

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Toast

import cn.kt.baselib.activity.CropImageActivity
import cn.kt.baselib.activity.SelectPhotoDialog
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.visible

import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseBackActivity
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.BaseBean
import com.torbevo.blbs.beans.mine.MineApproveInfoBean
import com.torbevo.blbs.beans.mine.MinePersonalInfoBean
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.net.Api
import com.torbevo.blbs.net.RespSubscriber
import com.torbevo.blbs.ui.widget.UpdateChargesPopupWindow
import com.torbevo.blbs.ui.widget.UpdateMobilePopupWindow
import com.torbevo.blbs.utils.GlideUtils
import com.torbevo.blbs.utils.OtherTool
import com.torbevo.blbs.utils.RegexUtil
import com.torbevo.blbs.utils.ToastUtil
import com.google.gson.JsonPrimitive
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.tencent.mmkv.MMKV

import io.reactivex.disposables.Disposable

import java.io.File

import kotlinx.android.synthetic.main.mine_personal_info_activity.*
import org.jetbrains.anko.startActivityForResult

class MinePersonalInfoActivity : BaseBackActivity(), View.OnClickListener, RequestHelper {

    /**
     * Read once, on first use; every request on this screen sends this value as "helperId" or
     * "id".
     */
    private val userId by lazy { MMKV.defaultMMKV().decodeString("userId") }
    private val mPopupWindow by lazy { UpdateChargesPopupWindow(this) }
    private val mUpdateMobilePopupWindow by lazy { UpdateMobilePopupWindow(this) }

    override fun initLayout() = R.layout.mine_personal_info_activity

    override fun initTitle() = "个人资料"

    override fun initView() {
        ll_charges.setOnClickListener(this)
        ll_head.setOnClickListener(this)
        ll_lxdh.setOnClickListener(this)
    }

    override fun init() {
        // Empty input leaves the popup open with a toast. Any other input closes it, but only a
        // value that parses above zero is submitted, so "0" closes the popup without sending
        // anything.
        mPopupWindow.setOnSureClickListener(object : UpdateChargesPopupWindow.OnSureClickListener {
            override fun sure(code: String) {
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show("请输入收费标准")
                } else {
                    mPopupWindow.dismiss()
                    if (Integer.parseInt(code) > 0)
                        updateChargesApi(code)
                }
            }
        })
        // Checks run in order: empty input first, then the mobile format. The popup stays open on
        // either failure and is dismissed only before the update request.
        mUpdateMobilePopupWindow.setOnSureClickListener(object : UpdateMobilePopupWindow.OnSureClickListener {
            override fun sure(s: String) {
                if (TextUtils.isEmpty(s)) {
                    ToastUtil.show("请输入新的联系电话")
                } else if (!RegexUtil.isMobile(s)) {
                    Toast.makeText(this@MinePersonalInfoActivity, "手机号码格式错误", Toast.LENGTH_SHORT).show()
                } else {
                    mUpdateMobilePopupWindow.dismiss()
                    updateMobileApi(s)
                }
            }
        })
        // The first load runs after both popup listeners are registered.
        personalInfoApi()
    }

    override fun onRequestFinish() {}

    override fun errorToast(msg: String) {
        ToastUtil.show(msg)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ll_charges -> {
                // Both popups are centred on the window through the iv_head anchor, and the
                // activity background is dimmed to 0.5 alpha while they show.
                mPopupWindow.showAtLocation(iv_head, Gravity.CENTER, 0, 0)
                OtherTool.setBackgroundAlpha(0.5f, this)
            }
            // Request code 0 is the photo-pick step that onActivityResult turns into a crop
            // request.
            R.id.ll_head -> startActivityForResult<SelectPhotoDialog>(0)
            R.id.ll_lxdh -> {
                mUpdateMobilePopupWindow.showAtLocation(iv_head, Gravity.CENTER, 0, 0)
                OtherTool.setBackgroundAlpha(0.5f, this)
            }
        }
    }

    private fun personalInfoApi() {
        OkGo.post<MinePersonalInfoBean>(HttpConstant.MINE_PERSONAL_INFO)
                .params("helperId", userId)
                .execute(object : JsonCallback<MinePersonalInfoBean>() {
                    override fun onSuccess(response: Response<MinePersonalInfoBean>?) {
                        if (response!!.body().isSuccess) {

                            // Returns before any view is touched if mActivity is null when the
                            // response arrives.
                            if (null == mActivity) {
                                return
                            }

                            GlideUtils.showImageViewToCircleWithReferer(mContext, response.body().data.headPic, iv_head)
                            tv_name.text = response.body().data.name
                            // Gender 0 maps to the male label, and every other value maps to
                            // female.
                            tv_sex.text = if (response.body().data.gender == 0) "男" else "女"
                            tv_level.text = response.body().data.helperLevel.toString() + "分"

                            // A nonzero isHandle reveals the contact rows and fetches approval
                            // info, which alone decides whether ll_charges is shown. A zero value
                            // hides those rows and ll_charges, and no approval request is made.
                            if (response.body().data.isHandle != 0) {
                                ll_lxrxm.visible()
                                ll_lxrdh.visible()
                                ll_lxrdh.visible()
                                ll_lxrgx.visible()
                                ll_lxdh.visible()

                                approveInfoApi()
                            } else {
                                ll_charges.gone()
                                ll_lxrxm.gone()
                                ll_lxrdh.gone()
                                ll_lxrdh.gone()
                                ll_lxrgx.gone()
                                ll_lxdh.gone()
                            }
                        }
                    }
                })
    }

    private fun approveInfoApi() {
        OkGo.post<MineApproveInfoBean>(HttpConstant.MINE_APPROVE_INFO)
                .params("helperId", userId)
                .execute(object : JsonCallback<MineApproveInfoBean>() {
                    override fun onSuccess(response: Response<MineApproveInfoBean>?) {
                        if (response!!.body().isSuccess) {
                            val data = response.body().data

                            // Copies the emergency contact, charge and contact number from the
                            // approval data into their text views; the charge is shown through
                            // toString.
                            tv_jjlxr.text = data.urgentContactName
                            tv_jjlxrdh.text = data.urgentContactNumber
                            tv_relationship.text = data.urgentContactRelation
                            tv_charges.text = data.priceStandard.toString()
                            tv_mobile.text = data.contactNumber

                            // A serviceId of exactly "60" hides the charges row; any other value,
                            // including null, shows it.
                            if (TextUtils.equals("60", data.serviceId)) {
                                ll_charges.gone()
                            } else {
                                ll_charges.visible()
                            }
                        }
                    }
                })
    }

    /**
     * Posts to the same submit endpoint and type 3 as updateMobileApi, differing only in the
     * priceStandard field. On success it reloads through personalInfoApi, which fetches approval
     * info again when isHandle is nonzero, so the new charge appears.
     */
    private fun updateChargesApi(charges: String) {
        OkGo.post<BaseBean>(HttpConstant.MINE_APPROVE_SUBMIT)
                .params("id", userId)
                .params("type", 3)
                .params("priceStandard", charges)
                .execute(object : JsonCallback<BaseBean>() {
                    override fun onSuccess(response: Response<BaseBean>?) {
                        if (response!!.body().isSuccess) {
                            ToastUtil.show("修改成功")
                            personalInfoApi()
                        }
                    }
                })
    }

    /**
     * Sends the new number as contactNumber. A successful reply shows a toast and reloads the
     * profile; an unsuccessful one changes nothing on screen.
     */
    private fun updateMobileApi(mobile: String) {
        OkGo.post<BaseBean>(HttpConstant.MINE_APPROVE_SUBMIT)
                .params("id", userId)
                .params("type", 3)
                .params("contactNumber", mobile)
                .execute(object : JsonCallback<BaseBean>() {
                    override fun onSuccess(response: Response<BaseBean>?) {
                        if (response!!.body().isSuccess) {
                            ToastUtil.show("修改成功")
                            personalInfoApi()
                        }
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, and results with no Intent, are ignored at both steps.
        if (resultCode == Activity.RESULT_OK) {
            // 0: photo picked, crop it next; 1: cropped image ready to upload
            if (requestCode == 0 && data != null) {
                val path = data.getStringExtra(SelectPhotoDialog.PATH)
                // The picked path goes to the crop screen as "uri" with mode 1, under request code
                // 1.
                startActivityForResult<CropImageActivity>(1,
                        "uri" to path,
                        "mode" to 1)
            } else if (requestCode == 1 && data != null) {
                val stringExtra = data.getStringExtra("data")
                uploadHead(stringExtra)
            }
        }
    }

    /**
     * Uploads the cropped file on the io scheduler. The flatMap takes the value returned by the
     * upload, shows it in iv_head at once, and then posts it as headPic with type "3" to
     * helper/registerHelper. The final result is observed on the default scheduler; onSuccess does
     * nothing, and showToast returning true lets RespSubscriber show its message.
     */
    private fun uploadHead(path: String) {
        // This local value shadows the lazy property but reads the same MMKV key.
        val userId = MMKV.defaultMMKV().decodeString("userId")
        Api.uploadFile(this@MinePersonalInfoActivity, File(path))
                .ioScheduler()
                .flatMap {
                    // The flatMap body runs on the io thread, so the image update is posted to the
                    // UI thread.
                    runOnUiThread { GlideUtils.showImageViewToCircleWithReferer(mContext, it, iv_head) }
                    Api.get().post("helper/registerHelper", mapOf(
                            "id" to userId,
                            "headPic" to it,
                            "type" to "3"
                    )).ioScheduler()
                }
                .defaultScheduler()
                .subscribe(object : RespSubscriber<JsonPrimitive>(this, null) {
                    override fun onSuccess(data: JsonPrimitive, msg: String) {
                    }

                    override fun showToast() = true
                })
    }

    /**
     * The subscription passed here is not kept, so nothing here disposes it.
     */
    override fun onBindHelper(disposable: Disposable) {
    }
}
