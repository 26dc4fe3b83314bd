/*
 * CountDownTimer that drives a "get code" TextView. Each tick disables it and shows the remaining
 * seconds through the hint format, and finish re-enables it and restores its text. LoginActivity
 * reads isEnabled to decide whether a new SMS may be sent.
 */
package com.torbevo.blbs.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.torbevo.blbs.R;
import com.torbevo.blbs.constant.AppCons;

/**
 * 获取验证码按钮的倒计时：计时中按钮不可点，显示剩余秒数；结束后恢复
 */
public class TimerCountHelp extends CountDownTimer {
    private final TextView view;
    private final String hint;
    private final String text;

    public TimerCountHelp(Context context, TextView view) {
        // The interval constant is in seconds and becomes milliseconds here; both texts come from
        // string resources.
        this(view, AppCons.Core.SMS_CODE_INTERVAL_TIME * 1000, context.getString(R.string.send_code_last_time_hint), context.getString(R.string.send_sms_code));
    }

    /**
     * @param hint 计时中的文字，%d 为剩余秒数
     * @param text 计时结束后的文字
     */
    public TimerCountHelp(TextView view, long millis, String hint, String text) {
        // One tick per second.
        super(millis, 1000);
        this.view = view;
        this.hint = hint;
        this.text = text;
    }

    public boolean isEnabled() {
        return view.isEnabled();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        // Integer division truncates, so 59,600 ms left shows 59. hint must hold a specifier that
        // accepts a long, such as %d.
        view.setText(String.format(hint, millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        view.setEnabled(true);
        view.setText(text);
    }
}
