/*
 * Stand-in for OkGo's PostRequest (com.lzy.okgo.request): form parameters posted through OkHttp,
 * under a tag that OkGo.cancelTag cancels; a cancelled request calls back nothing.
 */
package com.lzy.okgo.request;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class PostRequest<T> {
    private final String url;
    private final FormBody.Builder form = new FormBody.Builder();
    private Object tag;

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostRequest<T> params(String key, String value) {
        if (value != null) form.add(key, value);
        return this;
    }

    public PostRequest<T> params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public PostRequest<T> params(String key, long value) {
        return params(key, String.valueOf(value));
    }

    public PostRequest<T> params(String key, double value) {
        return params(key, String.valueOf(value));
    }

    public PostRequest<T> params(String key, boolean value) {
        return params(key, String.valueOf(value));
    }

    public void execute(final Callback<T> callback) {
        final Handler delivery = OkGo.getInstance().getDelivery();
        // OkGo calls the callback's onStart before sending the request; this stub goes straight to
        // the network and never calls onStart.
        Request request = new Request.Builder().url(url).tag(tag).post(form.build()).build();
        Call call = OkGo.getInstance().getOkHttpClient().newCall(request);
        OkGo.getInstance().pending.add(call);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, delivery, callback, Response.<T>error(e, null));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                Response<T> response;
                try {
                    if (!raw.isSuccessful()) throw new IllegalStateException(raw.code() + " " + raw.message());
                    response = Response.success(callback.convertResponse(raw), raw);
                } catch (Throwable t) {
                    response = Response.error(t, raw);
                } finally {
                    raw.close();
                }
                deliver(call, delivery, callback, response);
            }
        });
    }

    private static <T> void deliver(Call call, Handler delivery, final Callback<T> callback, final Response<T> response) {
        delivery.post(() -> {
            OkGo.getInstance().pending.remove(call);
            if (call.isCanceled()) return;
            if (response.isSuccessful()) callback.onSuccess(response);
            else callback.onError(response);
            callback.onFinish();
        });
    }
}
