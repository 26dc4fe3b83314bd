/*
 * Status-only response with code and message; toBaseBean copies both into a new BaseBean so void
 * calls can use BaseBean handling.
 */
package com.torbevo.blbs.base.http;

import com.torbevo.blbs.beans.BaseBean;

import java.io.Serializable;

public class SimpleResponse implements Serializable {

    public int code;//状态码
    public String message;//返回消息

    public boolean isSuccess() {
        return code == 0;
    }

    public BaseBean toBaseBean() {
        BaseBean body = new BaseBean();
        body.code = this.code;
        body.message = this.message;
        return body;
    }
}
