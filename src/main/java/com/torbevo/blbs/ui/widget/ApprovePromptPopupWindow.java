/*
 * Popup that shows an approval result with a title, a body and two buttons. The wait button only
 * closes it; the go button notifies the listener and then closes it. The window spans the screen
 * width minus 80, takes focus and ignores outside touches. On every dismissal it sets the activity
 * background alpha back to 1.0. setTitleWithContent can supply the text at any time after
 * construction.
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
 * 认证结果提示弹窗
 */
public class ApprovePromptPopupWindow extends PopupWindow {

    private TextView tvTitle;
    private TextView tvContent;
    /**
     * Public copies of the last text given to setTitleWithContent; the views show these values.
     */
    public String title;
    public String content;
    private ApprovePromptPopupWindow.PromptClickListener mListener;

    public ApprovePromptPopupWindow(Activity context) {
        init(context);
    }


    private void init(final Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.approve_prompt_popup_window, null, false);
        setContentView(contentView);
        // Subtracting 80 leaves 40 on each side, so a screen 1080 wide gives a popup 1000 wide.
        setWidth(ScreenUtils.getScreenWidth(activity) - 80);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
        setFocusable(true);
        setTouchable(true);
        setAnimationStyle(R.style.take_photo_anim);
        // However the popup closes, by a button or the back key, the background alpha returns to
        // 1.0, which is fully opaque.
        setOnDismissListener(() -> {
            //设置屏幕透明度 1.0f-1.0f不透明
            OtherTool.setBackgroundAlpha(1.0f, activity);
        });

        tvTitle = contentView.findViewById(R.id.tv_title);
        tvContent = contentView.findViewById(R.id.tv_content);
        contentView.findViewById(R.id.tv_wait).setOnClickListener(view -> dismiss());
        // title and content are still null during construction, so the views start empty until
        // setTitleWithContent fills them.
        tvTitle.setText(title);
        tvContent.setText(content);
        contentView.findViewById(R.id.tv_go).setOnClickListener(view -> {
            if (mListener != null) {
                // Passes the fixed value 127, boxed as a Byte. The callback runs before dismiss,
                // while the popup is still showing.
                mListener.click((byte) 127);
            }
            dismiss();
        });
    }

    public void setTitleWithContent(String title, String content) {
        this.title = title;
        this.content = content;
        // Both views are looked up together in init, so checking one of them covers the other as
        // well.
        if (tvTitle != null) {
            tvTitle.setText(title);
            tvContent.setText(content);
        }
    }

    public void setPromptClickListener(ApprovePromptPopupWindow.PromptClickListener listener) {
        this.mListener = listener;
    }

    public interface PromptClickListener {
        void click(Byte type);
    }
}
