/*
 * Stand-in for the maker's library activity cn.kt.baselib.activity.BaseActivity: keeps the requests
 * a screen starts, disposes them with it, and shows their progress dialog and error toasts.
 */
package cn.kt.baselib.activity

import android.support.v7.app.AppCompatActivity
import android.widget.Toast
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.widget.ProgressDialog
import com.torbevo.blbs.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Adds each disposable a request binds to one CompositeDisposable, disposes them all in onDestroy,
 * and closes the progress dialog when a request finishes.
 */
open class BaseActivity : AppCompatActivity(), RequestHelper {
    private val disposables = CompositeDisposable()
    private val dialog: ProgressDialog by lazy { ProgressDialog(this, R.style.Theme_ProgressDialog) }

    fun showDialog(msg: String = "加载中...", canCancel: Boolean = true) {
        dialog.setCancelable(canCancel)
        dialog.setCanceledOnTouchOutside(canCancel)
        dialog.setMessage(msg)
        if (!dialog.isShowing) dialog.show()
    }

    fun dismissDialog() {
        if (dialog.isShowing) dialog.dismiss()
    }

    override fun onBindHelper(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onRequestFinish() {
        dismissDialog()
    }

    override fun errorToast(msg: String?) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        dismissDialog()
        disposables.dispose()
        super.onDestroy()
    }
}
