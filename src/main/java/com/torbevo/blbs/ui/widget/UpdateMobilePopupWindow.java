/*
 * Popup for entering a new mobile number. The sure button passes the trimmed input text to the
 * listener, and the close icon dismisses the popup. Sure leaves the popup open, so closing after
 * success is up to the listener or the close icon. It spans the screen width minus 80, takes focus
 * and ignores outside touches. It resets the activity background alpha to 1.0 when dismissed.
 */
package com.torbevo.blbs.ui.widget;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.torbevo.blbs.R;
import com.torbevo.blbs.base.BaseActivity;
import com.torbevo.blbs.utils.OtherTool;
import com.luck.picture.lib.tools.ScreenUtils;

/**
 * 修改手机号弹窗
 */
public class UpdateMobilePopupWindow extends PopupWindow {

    private OnSureClickListener mListener;
    /**
     * Input field whose trimmed text is read each time sure is tapped.
     */
    private EditText etSmsCode;

    public UpdateMobilePopupWindow(BaseActivity context) {
        init(context);
    }


    private void init(final BaseActivity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.update_mobile_popup_window, null, false);
        setContentView(contentView);
        setWidth(ScreenUtils.getScreenWidth(activity) - 80);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
        setFocusable(true);
        setTouchable(true);
        setAnimationStyle(R.style.take_photo_anim);
        etSmsCode = contentView.findViewById(R.id.et_sms_code);
        setOnDismissListener(() -> {
            //设置屏幕透明度 1.0f-1.0f不透明
            OtherTool.setBackgroundAlpha(1.0f, activity);
        });
        contentView.findViewById(R.id.tv_sure).setOnClickListener(view -> {
            if (mListener != null) {
                // trim removes only leading and trailing whitespace, so an empty field gives an
                // empty string. Any format check of the number is left to the listener.
                String phone = etSmsCode.getText().toString().trim();
                mListener.sure(phone);
            }
        });

        contentView.findViewById(R.id.iv_dismiss).setOnClickListener(view -> dismiss());
    }


    public void setOnSureClickListener(UpdateMobilePopupWindow.OnSureClickListener listener) {
        this.mListener = listener;
    }


    public interface OnSureClickListener {
        /**
         * Receives the trimmed input text, which may be empty.
         */
        void sure(String smsCode);
    }
}
