/*
 * Stand-in for the maker's library fragment cn.kt.baselib.fragment.BaseFragment: keeps the requests
 * it starts, disposes them with it, and shows their error toasts.
 */
package cn.kt.baselib.fragment

import android.support.v4.app.Fragment
import android.widget.Toast
import cn.kt.baselib.net.RequestHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseFragment : Fragment(), RequestHelper {
    private val disposables = CompositeDisposable()

    override fun onBindHelper(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onRequestFinish() {
    }

    override fun errorToast(msg: String?) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
