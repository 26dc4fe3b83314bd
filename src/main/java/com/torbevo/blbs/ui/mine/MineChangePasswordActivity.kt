/*
 * Changes the signed-in user's login password after checking the three input fields locally, and
 * links to the forgot-password screen. A click on the commit text runs the checks in
 * changePasswordApi. That method posts the user id with MD5 hashes of the old and new passwords,
 * and a successful reply closes the screen.
 */
package com.torbevo.blbs.ui.mine

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import cn.kt.baselib.utils.md5

import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseBackActivity
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.beans.BaseBean
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.ui.login.LoginForgetActivity
import com.torbevo.blbs.utils.ToastUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.tencent.mmkv.MMKV

import org.jetbrains.anko.startActivity

class MineChangePasswordActivity : BaseBackActivity(), View.OnClickListener {

    private val userId: String by lazy { MMKV.defaultMMKV().decodeString("userId") }

    override fun initLayout(): Int {
        return R.layout.mine_change_password_activity
    }

    override fun initTitle(): String {
        return "修改密码"
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_forget).setOnClickListener(this)
        findViewById<TextView>(R.id.commit_tv).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.commit_tv -> changePasswordApi()
            R.id.tv_forget -> startActivity<LoginForgetActivity>()
        }
    }

    /**
     * Checks run in the order old, new, confirm. The first failure shows its toast and returns, so
     * no request is sent. Each value is trimmed first, so "  abc123 " counts as six characters.
     */
    private fun changePasswordApi() {
        val oldPassword = findViewById<EditText>(R.id.et_oldPassword).text.toString().trim()
        val newPassword = findViewById<EditText>(R.id.et_password).text.toString().trim()
        val confirmPassword = findViewById<EditText>(R.id.et_passwordConfirm).text.toString().trim()


        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtil.show("请输入原登录密码")
            return
        } else if (6 > oldPassword.length) {
            ToastUtil.show("原登录密码错误")
            return
        }

        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.show("请输入新密码")
            return
        } else if (6 > newPassword.length) {
            ToastUtil.show("密码长度6-20位字母或数字")
            return
        }

        if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtil.show("请输入确认密码")
            return
        }

        // The two values are compared after trimming, so "abc123" and "abc123 " match.
        if (!TextUtils.equals(newPassword, confirmPassword)) {
            ToastUtil.show("新密码和确认密码不一致")
            return
        }

        // The request carries the md5 of each password, not the typed text.
        OkGo.post<BaseBean>(HttpConstant.MINE_CHANGE_PASSWORD)
            .params("helperId", userId)
            .params("oldPassword", oldPassword.md5())
            .params("newPassword", newPassword.md5())
            .execute(object : JsonCallback<BaseBean>("修改失败") {
                override fun onSuccess(r: Response<BaseBean>?) {
                    // When the body reports failure, the screen stays open. Only a successful body
                    // shows the success toast and closes it.
                    if (r!!.body().isSuccess) {
                        ToastUtil.show("修改密码成功")
                        closeActivity()
                    }
                }
            })

    }


    override fun init() {

    }
}
