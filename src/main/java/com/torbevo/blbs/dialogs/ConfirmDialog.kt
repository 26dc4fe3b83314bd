/*
 * Shows a fixed-width confirmation dialog with a message, a title and two buttons, all texts taken
 * from the fragment arguments, and reports the tapped button to the inherited dialogListener.
 * Lifecycle callbacks split the setup: onCreate picks a frameless style, onCreateView inflates the
 * layout, onViewCreated fills the texts and wires the buttons, and onActivityCreated sizes and
 * locks the window. A button tap reports a code and then closes the dialog.
 */
package com.torbevo.blbs.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.gone
import com.torbevo.blbs.R
import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

class ConfirmDialog : BaseDialogFragment<String>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Width is 300 dp converted to pixels for the current display, and height follows the
        // content.
        dialog?.window?.setLayout(requireActivity().dip(300), wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.setCanceledOnTouchOutside(false)
        // With both cancel paths turned off, back presses and outside taps do nothing, so the
        // dialog closes only through one of its buttons.
        dialog?.setCancelable(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An absent key leaves the layout's own text. The fallback after ?: applies only when the
        // key exists but holds a null value.
        if (arguments != null && arguments?.containsKey("msg") == true) requireView().findViewById<TextView>(R.id.tv_content).text = arguments?.getString("msg") ?: ""
        if (arguments != null && arguments?.containsKey("title") == true) requireView().findViewById<TextView>(R.id.tvTitle).text = arguments?.getString("title") ?: "提示"
        if (arguments != null && arguments?.containsKey("left") == true) requireView().findViewById<TextView>(R.id.tv_left).text = arguments?.getString("left") ?: "取消"
        if (arguments != null && arguments?.containsKey("right") == true) requireView().findViewById<TextView>(R.id.tv_right).text = arguments?.getString("right") ?: "确定"
        // When hideLeft is true, the left button is hidden and only the right one is left.
        if (arguments != null && arguments?.containsKey("hideLeft") == true && arguments?.getBoolean("hideLeft") == true) requireView().findViewById<TextView>(R.id.tv_left).gone()
        requireView().findViewById<TextView>(R.id.tv_left).setOnClickListener {
            // Left reports 0 and right reports 1, both with an empty payload.
            // dismissAllowingStateLoss still closes the dialog if the host's state has already
            // been saved.
            dialogListener?.onClick(0, "")
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_right).setOnClickListener {
            dialogListener?.onClick(1, "")
            dismissAllowingStateLoss()
        }
    }
}
