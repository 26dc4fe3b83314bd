/*
 * Stand-in for OkGo's Converter (com.lzy.okgo.convert): turns an OkHttp response into T.
 */
package com.lzy.okgo.convert;

import okhttp3.Response;

public interface Converter<T> {
    T convertResponse(Response response) throws Throwable;
}
