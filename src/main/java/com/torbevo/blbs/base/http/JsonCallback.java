/*
 * OkGo callback that turns the response body into T through JsonConvert. On failure it shows a
 * toast with the message given to its constructor, if one was given.
 */
package com.torbevo.blbs.base.http;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.torbevo.blbs.utils.ToastUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * OkGo 回调：按子类的类型参数用 JsonConvert 解析，失败时提示构造时给的文字
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {
    private String errorMsg;

    public JsonCallback() {
    }

    public JsonCallback(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        // The type comes from the concrete subclass's generic superclass, so callers must subclass
        // it with a concrete type argument, as the anonymous JsonCallback<BaseBean>() objects do.
        // Without one, the cast to ParameterizedType fails.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return new JsonConvert<T>(type).convertResponse(response);
    }

    @Override
    public void onError(Response<T> response) {
        super.onError(response);
        // With the no-argument constructor errorMsg stays null, so an error adds no toast.
        if (errorMsg != null) ToastUtil.show(errorMsg);
    }
}
