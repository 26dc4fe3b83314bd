/*
 * Popup announcing a new order. The ignore button and the close icon only dismiss it; the view
 * button calls the listener. The window spans the screen width minus 80, takes focus and does not
 * close on outside touches. It sets the activity background alpha back to 1.0 on every dismissal.
 */
package com.torbevo.blbs.ui.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.torbevo.blbs.R;
import com.torbevo.blbs.utils.OtherTool;
import com.luck.picture.lib.tools.ScreenUtils;

public class NewOrderPopupWindow extends PopupWindow {

    private NewOrderPopupWindow.OnRightClickListener listener;

    public NewOrderPopupWindow(Activity context) {
        init(context);
    }


    private void init(final Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.new_order_popup_window, null, false);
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

        contentView.findViewById(R.id.tv_ignore).setOnClickListener(view -> dismiss());

        contentView.findViewById(R.id.iv_dismiss).setOnClickListener(view -> dismiss());

        // With no listener, the view button neither calls back nor closes the popup. When a
        // listener is set, the callback runs first and the popup is dismissed after it.
        contentView.findViewById(R.id.tv_view).setOnClickListener(view -> {
            if (listener != null) {
                listener.click();
                dismiss();
            }
        });
    }

    /**
     * The click handler reads this field when the button is tapped, so a later call replaces the
     * listener even while the popup is showing.
     */
    public void setOnRightClickListener(NewOrderPopupWindow.OnRightClickListener listener) {
        this.listener = listener;
    }


    public interface OnRightClickListener {
        void click();
    }
}
