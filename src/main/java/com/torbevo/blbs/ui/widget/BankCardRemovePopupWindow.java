/*
 * Popup asking the user to confirm removing a bank card. The sure button calls the listener and
 * then closes the window; the close icon only dismisses it. The window spans the screen width
 * minus 40, takes focus and ignores outside touches. It resets the activity background alpha to
 * 1.0 whenever it is dismissed.
 */
package com.torbevo.blbs.ui.widget;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.torbevo.blbs.R;
import com.torbevo.blbs.base.BaseActivity;
import com.torbevo.blbs.utils.OtherTool;
import com.luck.picture.lib.tools.ScreenUtils;

/**
 * 银行卡解绑提示弹窗
 */
public class BankCardRemovePopupWindow extends PopupWindow {

    /**
     * Receives the sure tap; it stays null until setOnSureClickListener is called.
     */
    private BankCardRemovePopupWindow.OnSureListener mListener;

    public BankCardRemovePopupWindow(BaseActivity context) {
        init(context);
    }


    private void init(final BaseActivity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.bank_card_remove_popup_window, null, false);
        setContentView(contentView);
        setWidth(ScreenUtils.getScreenWidth(activity) - 40);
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
        // Dismissal happens only when a listener is set. With no listener, the sure button does
        // nothing and the popup stays open. With one, the callback runs before the window closes.
        contentView.findViewById(R.id.tv_sure).setOnClickListener(view -> {
            if (mListener != null) {
                mListener.sure();
                dismiss();
            }
        });

        contentView.findViewById(R.id.iv_dismiss).setOnClickListener(view -> dismiss());
    }


    public void setOnSureClickListener(OnSureListener listener) {
        this.mListener = listener;
    }
    public interface OnSureListener {
        void sure();
    }
}
