/*
 * A modal progress dialog that inflates a layout with one text view and shows either a given
 * message or a default loading text. Every constructor ends in initView, which binds the text view
 * and applies the current message. The message and show/dismiss methods return the dialog, so the
 * calls can be chained.
 */
package com.torbevo.blbs.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.torbevo.blbs.R;

public class LoadingDialog extends Dialog {

    /**
     * Starts empty, so a dialog built without a message shows the default text.
     */
    private String message = "";
    private TextView mMessage;

    public LoadingDialog(Context context) {
        // Passing null picks the String constructor, so this dialog gets the LoadingDialog style
        // and a null message, which shows the default text.
        this(context, null);
        initView(context);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    public LoadingDialog(Context context, String message) {
        this(context, R.style.LoadingDialog, message);
    }

    public LoadingDialog(Context context, int themeResId, String message) {
        this(context, themeResId);
        // Set after the delegated constructor has already run initView, so initView is called
        // again here to show this message instead of the default.
        this.message = message;
        initView(context);
    }

    private void initView(Context context) {
        setContentView(R.layout.view_loading_progress);
        mMessage = findViewById(R.id.current_action);
        setShowMessage(message);
    }

    /**
     * A null or empty string shows the default loading text. mMessage must already be bound by
     * initView before this is called.
     */
    public LoadingDialog setShowMessage(String showMessage) {
        if (!TextUtils.isEmpty(showMessage)) {
            mMessage.setText(showMessage);
        } else {
            mMessage.setText("加载中...");
        }

        return this;
    }

    public LoadingDialog showProgress() {
        show();
        return this;
    }

    public LoadingDialog dismissProgress() {
        dismiss();
        return this;
    }
}
