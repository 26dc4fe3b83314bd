/*
 * Acts as the launch screen and decides which screen to open next. If
 * BLApplication.isAlreadyLaunch is set, it routes at once. A stored "isFirstLaunch" flag sends the
 * user to the guide screen, a missing "userId" sends them to login, and otherwise they go to the
 * main screen. If the flag is not set, it marks loginWelcomeShow and asks for four runtime
 * permissions. It then fetches the atc value only if every permission was granted, and in both
 * cases runs a two-second countdown before the same routing. onDestroy clears loginWelcomeShow
 * again.
 */
package com.torbevo.blbs.ui.login

import android.Manifest
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.torbevo.blbs.R
import com.torbevo.blbs.application.BLApplication
import com.torbevo.blbs.base.BaseActivity
import com.torbevo.blbs.beans.mine.AtcBean
import com.torbevo.blbs.base.http.JsonCallback
import com.torbevo.blbs.constant.HttpConstant
import com.torbevo.blbs.ui.MainActivity
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mmkv.MMKV
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class LoginWelcomeActivity : BaseActivity() {

    override fun initLayout(): Int? =initLayoutRes()

    /**
     * requestWindowFeature must be called before content is set, so the no-title and fullscreen
     * setup lives in this pre-content hook.
     */
    override fun setBeforeContent() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onDestroy() {
        super.onDestroy()
        BLApplication.loginWelcomeShow = false
    }

    override fun init() {
        if (BLApplication.isAlreadyLaunch) {//非首次启动直接跳转
            // decodeBool defaults to true, so a missing key counts as a first launch.
            val isFirstLaunch = MMKV.defaultMMKV().decodeBool("isFirstLaunch", true)
            val userId = MMKV.defaultMMKV().decodeString("userId")
            if (isFirstLaunch) {
                // The flag is written false before the guide opens, so the guide appears at most
                // once per stored MMKV state.
                MMKV.defaultMMKV().encode("isFirstLaunch", false);
                openActivity(LoginGuideActivity::class.java)
            } else {
                if (TextUtils.isEmpty(userId))
                    openActivity(LoginActivity::class.java)
                else
                    openActivity(MainActivity::class.java)
            }
            // finish removes this screen, so back navigation from the next screen does not return
            // here.
            finish()
            return
        } else {
            BLApplication.loginWelcomeShow = true

            rxPermission
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE)
                .subscribe(object : Consumer<Boolean> {
                    override fun accept(t: Boolean?) {
                        // RxPermissions emits true only when all four permissions are granted; any
                        // denial yields false. The countdown runs either way, and only the atc
                        // fetch is skipped.
                        if (t!!) {
                            getAtc()
                            beginCountdown()
                        }else{
                            //未授权所需权限
                            val toast = Toast.makeText(this@LoginWelcomeActivity
                                , "未同意运行所需权限，部分功能可能无法正常使用", Toast.LENGTH_SHORT)
                            toast.show()
                            beginCountdown()
                        }
                    }
                })


        }
    }

    /**
     * 获取 atc 并保存到 BLApplication
     * */
    private fun getAtc(){
        // Writes BLApplication.atc only when the body reports success and both data and fdl are
        // non-null; otherwise any earlier value stays.
        OkGo.post<AtcBean>(HttpConstant.SYSTEM_ATC)
            .execute(object : JsonCallback<AtcBean>() {
                override fun onSuccess(response: Response<AtcBean>?) {
                    if (response!!.body().isSuccess) {
                        if (response.body().data!=null&&response.body().data.fdl!=null){
                            val fdl = response.body().data.fdl
                            BLApplication.atc = fdl
                        }
                    }
                }
            })
    }

    /**
     * 开始倒计时
     * */
    private val defaultCount = 2
    private var count = defaultCount
    /**
     * count starts at 2. The tick at one second shows "1s", and the tick at two seconds reaches 0
     * and routes the same way as the fast path in init. The subscription is handed to
     * addDisposable from the base activity.
     */
    private fun beginCountdown() {
        Observable.interval(1000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: Long) {
                    count -= 1
                    findViewById<TextView>(R.id.tv_skip).text = "${count}s"
                    if (count == 0) {
                        val isFirstLaunch = MMKV.defaultMMKV().decodeBool("isFirstLaunch", true)
                        val userId = MMKV.defaultMMKV().decodeString("userId")
                        if (isFirstLaunch) {
                            MMKV.defaultMMKV().encode("isFirstLaunch", false);
                            openActivity(LoginGuideActivity::class.java)
                            finish()
                        } else {
                            if (TextUtils.isEmpty(userId))
                                openActivity(LoginActivity::class.java)
                            else
                                openActivity(MainActivity::class.java)
                            finish()
                        }
                        // Set after routing, so a later launch of this activity in the same
                        // process takes the immediate path in init.
                        BLApplication.isAlreadyLaunch = true
                    }
                }

                override fun onError(e: Throwable) {
                }

            })
    }

    protected fun initLayoutRes(): Int = R.layout.login_welcome_activity

    override fun initTitle(): String = ""

    override fun initView() {
    }

    /**
     * Created lazily on first use in init; mActivity is cast to FragmentActivity for the
     * RxPermissions constructor.
     */
    private val rxPermission: RxPermissions by lazy {
        RxPermissions(mActivity as FragmentActivity)
    }

    private val TAG = "AppVerifyJob"

}
