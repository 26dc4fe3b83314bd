/*
 * Stand-in for the maker's library view cn.kt.baselib.view.PasswordInputEdt: a code input that
 * reports each change and, once all its digits are in, the whole code.
 */
package cn.kt.baselib.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class PasswordInputEdt extends EditText {
    public static final int LENGTH = 4;
    private onInputOverListener listener;

    public interface onInputOverListener {
        void onInputOver(String text);

        void onInputChange(String text);
    }

    public PasswordInputEdt(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null) return;
                listener.onInputChange(s.toString());
                if (s.length() == LENGTH) listener.onInputOver(s.toString());
            }
        });
    }

    public void setOnInputOverListener(onInputOverListener listener) {
        this.listener = listener;
    }
}
