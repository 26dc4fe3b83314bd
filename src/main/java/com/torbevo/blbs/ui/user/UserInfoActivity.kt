/*
 * Shows the signed-in helper's profile and lets the helper change their nickname and avatar. On
 * create, it loads the profile using the userId stored in MMKV and fills the views. mUser stays
 * null until that load succeeds, so taps on the head, nickname and online-time rows do nothing
 * before then. An avatar change chains two results: request 0 picks a photo, request 1 crops it,
 * and the cropped file is then uploaded and its returned value posted to helper/update. A nickname
 * edit goes from the dialog into updateInfo, which posts to the same endpoint.
 */
package com.torbevo.blbs.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.kt.baselib.activity.CropImageActivity
import cn.kt.baselib.activity.SelectPhotoDialog
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.log
import com.torbevo.blbs.R
import com.torbevo.blbs.beans.User
import com.torbevo.blbs.dialogs.EditNickDialog
import com.torbevo.blbs.net.Api
import com.torbevo.blbs.net.RespSubscriber
import com.torbevo.blbs.utils.GlideUtils
import com.google.gson.JsonPrimitive
import com.tencent.mmkv.MMKV
import java.io.File
import kotlinx.android.synthetic.main.activity_user_info.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.withArguments

class UserInfoActivity : TitleActivity() {

    /// 当前用户
    var mUser: User? = null
    /**
     * The id is read from the default MMKV store once, when getData first touches it, and reused
     * after that.
     */
    private val userId by lazy {
        MMKV.defaultMMKV().decodeString("userId")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)

        tvHeadView.setOnClickListener {
            if (mUser != null)
                startActivityForResult<SelectPhotoDialog>(0)
        }

        tvNickView.setOnClickListener {
            if (mUser != null) {
                val dialog = EditNickDialog()
                // The non-null assertion relies on the mUser check just above; the dialog is
                // handed the current name under the "nick" key.
                dialog.withArguments("nick" to mUser!!.name)
                dialog.setDialogListener { _, name ->
                    updateInfo(name.toString())
                }
                dialog.show(supportFragmentManager, "editNick")
            }
        }

        tvOnlineTime.setOnClickListener {
            if (mUser != null)
                startActivity<OnlineTimeStatisticsActivity>()
        }

        // Unlike the other rows, this one opens the rules page even before the profile has loaded.
        tvLevel.setOnClickListener {
            startActivity<LevelRulesActivity>()
        }

        showDialog()
        getData()
    }

    private fun getData() {
        Api.get().post("helper/getInfo", mapOf("helperId" to userId))
            .defaultScheduler().subscribe(object : RespSubscriber<User>(this@UserInfoActivity, null) {
                // Stores the result so the click handlers above become active; each view is filled
                // through safe calls on t.
                override fun onSuccess(t: User?, statues: String?) {
                    mUser = t
                    GlideUtils.showImageViewToCircleWithReferer(this@UserInfoActivity, t?.headPic, headView)
                    tvNickView1.text = t?.name
                    tvOnlineTime1.text = t?.monthTime.toString() + "小时"
                    tvLevel1.text = "VIP" + t?.helperLevel
                }

                override fun showToast() = true
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes: 0 means a photo was picked and 1 means the crop finished; anything
        // without RESULT_OK or data is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0 && data != null) {
                // Hands the picked path to the crop screen as "uri", with mode 1, under request
                // code 1.
                startActivityForResult<CropImageActivity>(1, "uri" to data.getStringExtra(SelectPhotoDialog.PATH), "mode" to 1)
            } else if (requestCode == 1 && data != null) {
                val path = data.getStringExtra("data")
                uploadHead(path)
            }
        }
    }



    fun updateInfo(name: String = "") {
        // The id is always sent. The name is added only when it is non-empty, so a call with the
        // default "" posts only the id, and its success changes no view.
        val map = mutableMapOf("id" to MMKV.defaultMMKV().decodeString("userId"))
        if (name.isNotEmpty())
            map["name"] = name

        showDialog()
        Api.get().post("helper/update", map)
            .defaultScheduler().subscribe(object : RespSubscriber<JsonPrimitive>(this@UserInfoActivity, null) {

                override fun onSuccess(t: JsonPrimitive?, statues: String?) {
                    if (name.isNotEmpty()) {
                        tvNickView1.text = name
                        mUser?.name = name
                    }
                }

                override fun showToast() = true
            })
    }

    private fun uploadHead(path: String) {
        showDialog()
        val userId = MMKV.defaultMMKV().decodeString("userId")
        Api.uploadFileAndShow(this, File(path), headView)
            .ioScheduler().flatMap {
                log(this@UserInfoActivity, it)
                Api.get().post("helper/update", mapOf("id" to userId, "headPic" to it)).ioScheduler()
            }.defaultScheduler()
            .subscribe(object : RespSubscriber<JsonPrimitive>(this@UserInfoActivity, null) {
                override fun onSuccess(t: JsonPrimitive?, statues: String?) {

                }

                override fun showToast() = true
            })
    }
}
