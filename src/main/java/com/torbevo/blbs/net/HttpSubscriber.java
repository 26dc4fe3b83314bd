/*
 * Registers itself with a RequestHelper that it holds through a SoftReference, so the helper can
 * still be reclaimed. The first item or an error tells the helper the request finished. check()
 * guards each helper call against a cleared reference.
 */
package com.torbevo.blbs.net;

import cn.kt.baselib.net.RequestHelper;

import io.reactivex.subscribers.DisposableSubscriber;

import java.lang.ref.SoftReference;

public class HttpSubscriber<T> extends DisposableSubscriber<T> {

    protected SoftReference<RequestHelper> reference;

    public HttpSubscriber(RequestHelper requestHelper) {
        this.reference = new SoftReference<>(requestHelper);
        if (check()) {
            reference.get().onBindHelper(this);
        }
    }

    protected boolean check() {
        return reference != null && reference.get() != null;
    }

    @Override
    public void onError(Throwable t) {
        t.printStackTrace();
        if (check()) {
            reference.get().onRequestFinish();
        }
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(T t) {
        if (check()) {
            reference.get().onRequestFinish();
        }
    }

}
