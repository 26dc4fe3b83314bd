/*
 * Lets the user edit a nickname in a centered dialog and passes the trimmed, non-empty result to
 * the inherited dialogListener. onViewCreated sets up several things: a text-change stream that
 * shows the clear button only while the field has text, and the close, clear and submit buttons.
 * Last, it pre-fills the field from the nick argument. The stream is subscribed before the
 * pre-fill, so setting the initial text also updates the clear button.
 */
package com.torbevo.blbs.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.bind
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.screenWidth
import cn.kt.baselib.utils.visible
import com.torbevo.blbs.R
import com.jakewharton.rxbinding3.widget.TextViewAfterTextChangeEvent
import com.jakewharton.rxbinding3.widget.afterTextChangeEvents
import io.reactivex.functions.Consumer
import org.jetbrains.anko.wrapContent

class EditNickDialog : BaseDialogFragment<String>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Width is 80 percent of the screen width, truncated to an integer: a 1080 px screen gives
        // 864 px.
        dialog?.window?.setLayout((screenWidth() * 0.8F).toInt(), wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        // Outside taps are ignored, but cancelable is left unchanged, so the back button can still
        // close the dialog.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_edit_nick, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // skipInitialValue drops the event for the text present at subscription, so the clear
        // button changes only on later edits, including the setText below. bind ties the
        // subscription to the host activity, which must therefore be a BaseActivity for the cast
        // to succeed.
        requireView().findViewById<EditText>(R.id.etContent).afterTextChangeEvents().skipInitialValue().defaultScheduler().subscribe(object : Consumer<TextViewAfterTextChangeEvent> {
                    override fun accept(event: TextViewAfterTextChangeEvent?) {
                        val editable = event?.editable
                        if (editable == null || editable.isEmpty())
                            requireView().findViewById<TextView>(R.id.tvClear).gone()
                        else
                            requireView().findViewById<TextView>(R.id.tvClear).visible()
                    }
                }).bind(activity as BaseActivity)
        requireView().findViewById<TextView>(R.id.tvClose).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tvClear).setOnClickListener {
            // Clearing fires an after-text-change event with empty text, which hides this button
            // again.
            requireView().findViewById<EditText>(R.id.etContent).text.clear()
        }
        requireView().findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            // Trimming makes input of only spaces count as empty: "  " becomes "" and is rejected.
            val nick = requireView().findViewById<EditText>(R.id.etContent).text.toString().trim()
            if (nick.isEmpty()) {
                // On empty input the dialog stays open, so the user can try again.
                Toast.makeText(requireActivity(), "昵称不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Code 1 marks a submit. Closing through tvClose reports nothing to the listener.
            dialogListener?.onClick(1, nick)
            dismissAllowingStateLoss()
        }
        if (arguments != null && arguments?.containsKey("nick") == true) {
            requireView().findViewById<EditText>(R.id.etContent).setText(arguments?.getString("nick") ?: "")
            // Puts the cursor at the end of the pre-filled nickname, for example at position 5 for
            // a five-character name.
            requireView().findViewById<EditText>(R.id.etContent).setSelection(requireView().findViewById<EditText>(R.id.etContent).length())
        }
    }
}
