/*
 * Shows five pieces of device and app information, taken from the fragment arguments, in a
 * centered dialog sized to its content. It only reads the arguments and writes TextViews, so it
 * calls no listener and returns no result. Unlike the confirmation dialog, it can be closed with
 * the back button or by tapping outside it.
 */
package com.torbevo.blbs.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.kt.baselib.fragment.BaseDialogFragment
import com.torbevo.blbs.R
import org.jetbrains.anko.wrapContent

class DebugAppInfoDialog : BaseDialogFragment<String>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both dimensions wrap the content, so the dialog grows with the longest value it shows.
        dialog?.window?.setLayout(wrapContent, wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_debug_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments bundle at all, every field keeps the layout's default text. With a
        // bundle present, each missing key gets the same placeholder text instead.
        if (arguments != null) {
            // Each of these lines follows one pattern: if the key is present, its string is shown,
            // otherwise the placeholder. The keys read are ipAddress, packageName,
            // longClickViewName, phoneType and androidVersion.
            if (arguments?.containsKey("ipAddress") == true) requireView().findViewById<TextView>(R.id.ip_address_tv).text = arguments?.getString("ipAddress") else requireView().findViewById<TextView>(R.id.ip_address_tv).text = "未获取"
            if (arguments?.containsKey("packageName") == true) requireView().findViewById<TextView>(R.id.package_tv).text = arguments?.getString("packageName") else requireView().findViewById<TextView>(R.id.package_tv).text = "未获取"

            if (arguments?.containsKey("longClickViewName") == true) requireView().findViewById<TextView>(R.id.long_click_fragment_tv).text = arguments?.getString("longClickViewName") else requireView().findViewById<TextView>(R.id.long_click_fragment_tv).text = "未获取"
            if (arguments?.containsKey("phoneType") == true) requireView().findViewById<TextView>(R.id.phone_type_tv).text = arguments?.getString("phoneType") else requireView().findViewById<TextView>(R.id.phone_type_tv).text = "未获取"
            if (arguments?.containsKey("androidVersion") == true) requireView().findViewById<TextView>(R.id.system_version_tv).text = arguments?.getString("androidVersion") else requireView().findViewById<TextView>(R.id.system_version_tv).text = "未获取"
        }
    }
}
