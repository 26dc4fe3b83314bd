/*
 * Confirm popup for a transfer. Cancel only dismisses it; sure dismisses it and then calls the
 * listener if one is set. The window spans the screen width minus 80, takes focus and ignores
 * outside touches. It sets the activity background alpha back to 1.0 on every dismissal.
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

public class TransferPopupWindow extends PopupWindow {

    private OnSureClickListener listener;

    public TransferPopupWindow(Activity context) {
        init(context);
    }


    private void init(final Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.transfer_popup_window, null, false);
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

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(view -> dismiss());

        // Without a listener, the sure button does nothing and does not even close the popup. With
        // one, dismiss runs first and the callback second.
        contentView.findViewById(R.id.tv_sure).setOnClickListener(view -> {
            if (listener != null) {
                dismiss();
                listener.click();
            }
        });
    }

    /**
     * Stores the listener that the sure button reads at tap time; a later call replaces it.
     */
    public void setOnRightClickListener(OnSureClickListener listener) {
        this.listener = listener;
    }


    public interface OnSureClickListener {
        void click();
    }
}
