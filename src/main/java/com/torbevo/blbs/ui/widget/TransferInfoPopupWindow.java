/*
 * Popup showing a transferred order's price, order number, user name, yjsdsj text, address and
 * status. It has agree and refuse buttons and chat and call icons. setData fills the views and
 * keeps the order number, user name, id and mobile for the button callbacks. Until setData is
 * called, those callbacks receive null values. Each control acts only when a listener is set, and
 * it dismisses the popup before calling the listener. Width is the screen width minus 80, and
 * dismissal restores the activity background alpha to 1.0.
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

public class TransferInfoPopupWindow extends PopupWindow {
    private TransferInfoPopupWindow.OnChooseClickListener listener;
    private TextView tv_price;
    private TextView tv_order_num;
    private TextView tv_user_name;
    private TextView tv_yjsdsj;
    private TextView tv_address;
    private TextView tv_status;
    /**
     * These four values are never shown. They only feed the listener calls and stay null until
     * setData sets them.
     */
    private String outTradeNo;
    private String userName;
    private String userId;
    private String userMobile;

    public TransferInfoPopupWindow(Activity context) {
        init(context);
    }


    private void init(final Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.transfer_info_popup_window, null, false);
        setContentView(contentView);
        // The views are looked up before anything else in init, so setData can write to them right
        // after construction.
        tv_price = contentView.findViewById(R.id.tv_price);
        tv_order_num = contentView.findViewById(R.id.tv_order_num);
        tv_user_name = contentView.findViewById(R.id.tv_user_name);
        tv_yjsdsj = contentView.findViewById(R.id.tv_yjsdsj);
        tv_address = contentView.findViewById(R.id.tv_address);
        tv_status = contentView.findViewById(R.id.tv_status);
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

        // agree sends 1 and refuse sends 2 to choose, each with the stored order number. dismiss
        // runs first, so the popup is already closing when the listener runs.
        contentView.findViewById(R.id.tv_agree).setOnClickListener(view -> {
            if (listener != null) {
                dismiss();
                listener.choose(1, outTradeNo);
            }
        });

        contentView.findViewById(R.id.tv_refuse).setOnClickListener(view -> {
            if (listener != null) {
                dismiss();
                listener.choose(2, outTradeNo);
            }
        });

        // Both icons call chat. The chat icon sends 1 with the user id, and the call icon sends 2
        // with the mobile number. Both pass the user name.
        contentView.findViewById(R.id.iv_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    dismiss();
                    listener.chat(1, userId, userName);
                }
            }
        });

        contentView.findViewById(R.id.iv_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    dismiss();
                    listener.chat(2, userMobile, userName);
                }
            }
        });
    }

    public void setOnChooseClickListener(TransferInfoPopupWindow.OnChooseClickListener listener) {
        this.listener = listener;
    }

    /**
     * The first six strings go straight into the views. The last four are only stored for the
     * callbacks, and a later call replaces all ten.
     */
    public void setData(String price, String order_num, String user_name, String yjsdsj,
                        String address, String status, String outTradeNo, String userName, String userId, String userMobile) {
        tv_price.setText(price);
        tv_order_num.setText(order_num);
        tv_user_name.setText(user_name);
        tv_yjsdsj.setText(yjsdsj);
        tv_address.setText(address);
        tv_status.setText(status);
        this.outTradeNo = outTradeNo;
        this.userName = userName;
        this.userId = userId;
        this.userMobile = userMobile;
    }

    public interface OnChooseClickListener {
        //按钮1 按钮2
        void choose(int i, String code);

        /**
         * i is 1 when targetId holds the user id and 2 when it holds the mobile number.
         */
        void chat(int i, String targetId, String userName);
    }
}
