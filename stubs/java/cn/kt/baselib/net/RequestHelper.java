/*
 * Stand-in for the maker's library interface cn.kt.baselib.net.RequestHelper: what a screen offers
 * to the requests it starts (their disposables, the end of a request, an error toast).
 */
package cn.kt.baselib.net;

import io.reactivex.disposables.Disposable;

public interface RequestHelper {
    void onBindHelper(Disposable disposable);

    void onRequestFinish();

    void errorToast(String msg);
}
