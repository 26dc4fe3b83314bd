/*
 * Popup for picking a ranking period: the today, week and month options map to types 1, 2 and 3. A
 * tap moves the orange highlight from the old option to the new one and stores the type. It then
 * reports the type to the listener and closes the window. rankType keeps the current choice across
 * showings and starts at 1. Picking the option that is already chosen does nothing. Width and
 * height wrap the content, and dismissal restores the activity background alpha to 1.0.
 */
package com.torbevo.blbs.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbevo.blbs.R;
import com.torbevo.blbs.base.BaseActivity;
import com.torbevo.blbs.utils.OtherTool;

public class RankChoosePopupWindow extends PopupWindow implements View.OnClickListener {
    private TextView tvToday;
    private TextView tvWeek;
    private TextView tvMonth;
    private OnTypeClickListener mListener;
    /**
     * Current choice: 1 is today, 2 week, 3 month. changeType turns the option named here back to
     * the b_3 color, so this value decides which view loses its highlight on the next change.
     */
    private int rankType = 1;
    /**
     * Kept for the ContextCompat color lookups in changeType.
     */
    private Context mContext;

    public RankChoosePopupWindow(BaseActivity context) {
        this.mContext = context;
        init(context);
    }


    private void init(final BaseActivity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.rank_choose_popup_window, null, false);
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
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

        tvToday = contentView.findViewById(R.id.tv_today);
        tvWeek = contentView.findViewById(R.id.tv_week);
        tvMonth = contentView.findViewById(R.id.tv_month);
        tvToday.setOnClickListener(this);
        tvWeek.setOnClickListener(this);
        tvMonth.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each option checks for a listener first. Without one, taps neither move the highlight
        // nor close the popup.
        switch (v.getId()) {
            case R.id.tv_today:
                if (mListener != null) {
                    changeType(1);
                }
                break;

            case R.id.tv_week:
                if (mListener != null) {
                    changeType(2);
                }
                break;

            case R.id.tv_month:
                if (mListener != null) {
                    changeType(3);
                }
                break;
        }
    }

    /**
     * 切换排行类型
     */
    private void changeType(int type) {
        // Tapping the option already chosen returns early: no color change, no callback, and the
        // popup stays open.
        if (rankType == type) {
            return;
        }
        // Example, going from today to month: today gets b_3, rankType becomes 3, month turns
        // orange, the listener receives 3 and the popup closes.
        switch (rankType) {
            case 1:
                tvToday.setTextColor(ContextCompat.getColor(mContext, R.color.b_3));
                break;

            case 2:
                tvWeek.setTextColor(ContextCompat.getColor(mContext, R.color.b_3));
                break;

            case 3:
                tvMonth.setTextColor(ContextCompat.getColor(mContext, R.color.b_3));
                break;
        }

        rankType = type;

        switch (rankType) {
            case 1:
                tvToday.setTextColor(ContextCompat.getColor(mContext, R.color.orange));
                break;

            case 2:
                tvWeek.setTextColor(ContextCompat.getColor(mContext, R.color.orange));
                break;

            case 3:
                tvMonth.setTextColor(ContextCompat.getColor(mContext, R.color.orange));
                break;
        }
        // mListener is non-null here, because each call from onClick checks it before calling
        // changeType.
        mListener.type(rankType);
        dismiss();
    }

    public void setOnTypeClickListener(OnTypeClickListener listener) {
        this.mListener = listener;
    }

    public interface OnTypeClickListener {
        void type(int type);
    }
}
