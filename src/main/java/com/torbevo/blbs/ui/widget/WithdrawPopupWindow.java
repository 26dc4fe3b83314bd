/*
 * Collects an SMS code in a focusable popup and hands the trimmed text to a registered listener
 * when the confirm view is tapped. init inflates the layout, sizes the window to the screen width
 * minus 80 pixels and wires the confirm and close views. Any dismissal restores the activity's
 * background alpha to 1 through OtherTool. Confirming does not close the popup, so the caller
 * decides when to dismiss it and can reset the field with clearSmsCode.
 */
package com.torbevo.blbs.ui.widget;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.torbevo.blbs.R;
import com.torbevo.blbs.base.BaseActivity;
import com.torbevo.blbs.utils.OtherTool;
import com.luck.picture.lib.tools.ScreenUtils;

public class WithdrawPopupWindow extends PopupWindow {

    private OnSureClickListener mListener;

    private EditText etSmsCode;

    public WithdrawPopupWindow(BaseActivity activity) {
        init(activity);
    }

    private void init(BaseActivity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.withdraw_popup_window, null, false);
        setContentView(contentView);
        setWidth(ScreenUtils.getScreenWidth(activity) - 80);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
        setFocusable(true);
        setTouchable(true);
        setAnimationStyle(R.style.take_photo_anim);
        etSmsCode = contentView.findViewById(R.id.et_sms_code);
        setOnDismissListener(() -> OtherTool.setBackgroundAlpha(1f, activity));
        contentView.findViewById(R.id.tv_sure).setOnClickListener(v -> {
            // With no listener registered the tap does nothing.
            if (mListener != null) {
                // Trimming drops surrounding spaces, so an empty or blank field reaches the
                // listener as "".
                String code = etSmsCode.getText().toString().trim();
                mListener.sure(code);
            }
        });
        contentView.findViewById(R.id.iv_dismiss).setOnClickListener(v -> {
            dismiss();
        });
    }

    public void setOnSureClickListener(OnSureClickListener listener) {
        this.mListener = listener;
    }

    public void clearSmsCode() {
        if (etSmsCode != null) {
            etSmsCode.setText("");
        }
    }

    public interface OnSureClickListener {
        void sure(String smsCode);
    }
}
