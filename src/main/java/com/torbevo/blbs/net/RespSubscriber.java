/*
 * Turns a raw ResponseBody stream into typed results for subclasses. The constructor resolves the
 * subclass's type argument T. onNext parses the body with Gson as a Resp wrapping that type, then
 * routes by response code to onSuccess, to a login-overdue dialog, or to onError(int, String).
 * Throwables from the stream or from parsing are mapped in onError(Throwable) to a code and a
 * message. By default that message is shown through the helper's errorToast unless showToast()
 * returns false.
 */
package com.torbevo.blbs.net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.kt.baselib.activity.BaseActivity;
import cn.kt.baselib.fragment.BaseFragment;
import cn.kt.baselib.net.RequestHelper;

import com.torbevo.blbs.application.BLApplication;
import com.torbevo.blbs.beans.Resp;
import com.torbevo.blbs.dialogs.LoginOverdueDialog;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

/**
 * desc: 公用的 ResponseBody 的操作者
 */
public abstract class RespSubscriber<T> extends HttpSubscriber<ResponseBody> {

    private Gson mGson;
    /**
     * Type argument for Resp's data; null when the subclass's direct superclass carries no type
     * arguments.
     */
    private Type mType;

    public RespSubscriber(RequestHelper requestHelper) {
        this(requestHelper, null);
    }

    public RespSubscriber(RequestHelper requestHelper, Type type) {
        super(requestHelper);
        mGson = new Gson();
        mType = getSuperclassTypeParameter(getClass());

        // When an extra type is given and T is itself parameterized, T's raw type is
        // re-parameterized with it, e.g. T = List<Object> with type = Foo.class becomes List<Foo>.
        if (type != null && mType instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) mType;
            mType = TypeToken.getParameterized(p.getRawType(), type).getType();
        }
    }

    /**
     * Called only for response code 0, with the data cast to T and the server's message.
     */
    public abstract void onSuccess(T response, String message);

    @Override
    public void onError(Throwable t) {
        // The parent call reports the request as finished to the helper before the error is
        // mapped.
        super.onError(t);
        t.printStackTrace();
        // The code stays -1 for every case except ApiException, whose own code is passed on.
        int code = -1;
        String message;
        if (t instanceof JsonSyntaxException) {
            message = Error.PARSER_ERROR;
        } else if (t instanceof ConnectException || t instanceof SocketTimeoutException || t instanceof UnknownHostException) {
            message = Error.NET_ERROR;
        } else if (t instanceof TimeoutException) {
            message = "连接超时";
        } else if (t instanceof HttpException) {
            message = Error.SERVER_ERROR;
        } else if (t instanceof ApiException) {
            ApiException apiException = (ApiException) t;
            code = apiException.getCode();
            message = t.getMessage();
        }
        else {
            message = Error.REQUEST_ERROR;
        }
        // Only an ApiException can leave message null here, since the other branches assign
        // constants; null falls back to a default text.
        onError(code, (message == null ? "服务器异常" : message));
    }

    /**
     * 异常回调
     *
     * @param code    code码
     * @param message 错误信息描述
     */
    public void onError(int code, String message) {
        // The toast is skipped when showToast() is false or the helper has been cleared.
        if (showToast() && reference != null && reference.get() != null) {
            reference.get().errorToast(message);
        }
    }

    @Override
    public void onNext(ResponseBody responseBody) {
        // The request is marked finished before parsing, so the helper is notified on every path
        // below, including failures.
        super.onNext(responseBody);
        if (responseBody != null) {
            try {
                // Builds Resp<mType> so Gson fills data with the right class, e.g. T = User gives
                // Resp<User>.
                TypeToken typeToken = TypeToken.getParameterized(new TypeToken<Resp>() {
                }.getType(), mType);

                Resp resp = mGson.fromJson(responseBody.charStream(), typeToken.getType());
                // an empty body parses to null, which is reported as a parse error
                if (resp == null) throw new JsonSyntaxException(Error.REQUEST_ERROR);

                if (resp.getCode() == 0) {
                    onSuccess((T) resp.getData(), resp.getMsg());
                } else if (resp.getCode() == 700 || resp.getCode() == 3 || resp.getCode() == 701) {//登录失效
                    if (!BLApplication.Companion.isShowShouldLogin()) {
                        Bundle bundle = new Bundle();
                        // Only code 701 forwards the server message to the dialog, under the "msg"
                        // extra.
                        if (resp.getCode() == 701) {
                            bundle.putString("msg", resp.getMsg());
                        }
                        if (!check()) return;
                        Context context = null;
                        // A context exists only when the helper is a BaseActivity or an attached
                        // BaseFragment; otherwise nothing is launched and the flag stays unset.
                        if (reference.get() instanceof BaseActivity) {
                            context = (BaseActivity) reference.get();
                        } else if (reference.get() instanceof BaseFragment) {
                            context = ((BaseFragment) reference.get()).getContext();
                        }
                        if (context != null) {
                            BLApplication.Companion.setShowShouldLogin(true);
                            Intent intent = new Intent(context, LoginOverdueDialog.class);
                            intent.putExtras(bundle);
                            // NEW_TASK lets startActivity work even when the context is not an
                            // Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                } else {
                    // Any other nonzero code reaches onError with the server's code and message.
                    onError(resp.getCode(), resp.getMsg());
                }
            } catch (JsonSyntaxException e) {
                onError(e);
            } catch (JsonIOException e) {
                onError(e);
            }
        } else {
            // A null body is reported as an ApiException with code -1.
            onError(new ApiException(-1, Error.REQUEST_ERROR));
        }
    }

    /**
     * Subclasses return false to suppress the error toast.
     */
    protected boolean showToast() {
        return true;
    }

    /**
     * Reads only the direct superclass, e.g. class X extends RespSubscriber<User> gives User. The
     * result is canonicalized so Gson can use it.
     */
    private static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            return null;
        }
        Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        return $Gson$Types.canonicalize(type);
    }

    /**
     * User-facing messages shared by the error mapping above.
     */
    static class Error {
        public static final String NET_ERROR = "网络异常，请检查您的网络状态！";
        public static final String REQUEST_ERROR = "请求出错！";
        public static final String SERVER_ERROR = "服务器异常，请稍后重试！";
        public static final String PARSER_ERROR = "数据解析出错！";
    }

}
