/*
 * Popup telling the user a transfer succeeded, with a title, a message and a bottom button that
 * only closes it. The text comes from setMessageTitle, which works at any point after construction
 * because init looks up the views. Width is the screen width minus 80, and dismissal sets the
 * activity background alpha back to 1.0.
 */
package com.torbevo.blbs.ui.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbevo.blbs.R;
import com.torbevo.blbs.utils.OtherTool;
import com.luck.picture.lib.tools.ScreenUtils;

/**
 * 转单成功提示
 */

public class TransferSuccessPopupWindow extends PopupWindow {
    private TextView tv_message_title;
    private TextView tv_message;

    public TransferSuccessPopupWindow(Activity context) {
        init(context);
    }


    private void init(final Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.transfer_success_popup_window, null, false);
        setContentView(contentView);
        setWidth(ScreenUtils.getScreenWidth(activity) - 80);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
        setFocusable(true);
        setTouchable(true);
        setAnimationStyle(R.style.take_photo_anim);
        setOnDismissListener(() -> {
            //设置屏幕透明度 1.0f-1.0f不透明
            OtherTool.setBackgroundAlpha(1.0f, activity);
        });

        // Kept as fields so setMessageTitle can change the text after the popup is built.
        tv_message_title = contentView.findViewById(R.id.tv_message_title);
        tv_message = contentView.findViewById(R.id.tv_message);

        contentView.findViewById(R.id.tv_bottom).setOnClickListener(view -> {
            dismiss();
        });

    }

    public void setMessageTitle(String title, String mesage) {
        // Both views are found together in init, so checking the title view covers the message
        // view too. New text replaces any earlier text.
        if (tv_message_title != null) {
            tv_message_title.setText(title);
            tv_message.setText(mesage);
        }
    }
}
