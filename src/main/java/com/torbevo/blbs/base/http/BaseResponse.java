/*
 * Generic response envelope with an int code, msg text and a typed data payload; isSuccess is true
 * only for code 0, and toString prints one field per line.
 */
package com.torbevo.blbs.base.http;

import java.io.Serializable;

public class BaseResponse<T> implements Serializable {

    public int code;
    public String msg;
    public T data;

    public BaseResponse() {
    }

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "\n\tcode=" + code +
                "\n\tmsg='" + msg + '\'' +
                "\n\tdata=" + data +
                "\n}";
    }
}
