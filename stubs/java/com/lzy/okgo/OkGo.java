/*
 * Stand-in for OkGo (com.lzy.okgo), an HTTP client over OkHttp: requests go out through OkHttp for
 * real and the callbacks run on the main thread, as the app expects.
 */
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private final Handler delivery = new Handler(Looper.getMainLooper());
    private Application context;
    private OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo init(Application app) {
        context = app;
        return this;
    }

    public Application getContext() {
        return context;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Handler getDelivery() {
        return delivery;
    }

    /** The requests that have not called back yet. */
    public final java.util.Set<Call> pending = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    /** Cancels the requests posted under the tag that have not called back yet. */
    public void cancelTag(Object tag) {
        synchronized (pending) {
            for (Call call : pending) if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}
