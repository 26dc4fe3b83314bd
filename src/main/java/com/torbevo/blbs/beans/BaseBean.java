/*
 * Base for API beans; isSuccess shows message as a toast whenever code is nonzero.
 */
package com.torbevo.blbs.beans;

import com.torbevo.blbs.utils.ToastUtil;

public class BaseBean {
    public int code;
    public String message;

    public boolean isSuccess() {
        if (code != 0) {
            ToastUtil.show(message);
        }
        return this.code == 0;
    }
}
