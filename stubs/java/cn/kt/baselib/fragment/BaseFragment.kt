/*
 * Stand-in for the maker's library fragment cn.kt.baselib.fragment.BaseFragment: inflates its
 * contentViewId, tells when it is first and later shown, keeps the requests it starts (disposed
 * with it), and shows their progress dialog and error toasts.
 */
package cn.kt.baselib.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.widget.ProgressDialog
import com.torbevo.blbs.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseFragment : Fragment(), RequestHelper {
    private val disposables = CompositeDisposable()
    private var shownOnce = false
    private var dialog: ProgressDialog? = null

    open fun contentViewId(): Int = 0

    /** The first time the fragment is shown with its view. */
    open fun onFirstVisibleToUser() {
    }

    /** Each later time it is shown again. */
    open fun onVisibleToUser() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        if (contentViewId() != 0) inflater.inflate(contentViewId(), container, false) else super.onCreateView(inflater, container, savedInstanceState)

    override fun onResume() {
        super.onResume()
        if (!isHidden && userVisibleHint) shown()
    }

    /** A ViewPager's page becomes the current one. */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isResumed && !isHidden) shown()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isResumed) shown()
    }

    private fun shown() {
        if (!shownOnce) {
            shownOnce = true
            onFirstVisibleToUser()
        } else onVisibleToUser()
    }

    /** With progressFlag or canCancel false the user can't cancel the dialog. */
    fun showDialog(msg: String = "加载中...", progressFlag: Boolean = true, canCancel: Boolean = true) {
        val dialog = dialog ?: ProgressDialog(requireContext(), R.style.Theme_ProgressDialog).also { dialog = it }
        dialog.setCancelable(progressFlag && canCancel)
        dialog.setMessage(msg)
        if (!dialog.isShowing) dialog.show()
    }

    fun dismissDialog() {
        dialog?.takeIf { it.isShowing }?.dismiss()
    }

    override fun onBindHelper(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onRequestFinish() {
        dismissDialog()
    }

    override fun errorToast(msg: String?) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        dismissDialog()
        disposables.dispose()
        super.onDestroy()
    }
}
