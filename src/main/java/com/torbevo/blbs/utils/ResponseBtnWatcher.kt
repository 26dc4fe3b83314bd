/*
 * TextWatcher base with empty before and on-change callbacks, leaving subclasses to implement only
 * afterTextChanged.
 */
package com.torbevo.blbs.utils

import android.text.TextWatcher

/**
 * 输入变化后更新按钮状态：子类只写 afterTextChanged
 */
abstract class ResponseBtnWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
