/*
 * OkGo converter that turns an OkHttp response body into a typed result. The target comes from a
 * Type or a Class given to the constructor, or, if neither was given, from the type argument of a
 * subclass. convertResponse chooses parseClass, parseParameterizedType or parseType by the kind of
 * Type. Each reads the body through a Gson JsonReader and closes the response after Gson parsing.
 * BaseResponse targets are checked by code: zero returns the object and other codes throw
 * IllegalStateException. BaseResponse<Void> is read as SimpleResponse and handed back as a
 * BaseBean.
 */
package com.torbevo.blbs.base.http;

import com.torbevo.blbs.beans.BaseBean;
import com.google.gson.stream.JsonReader;
import com.lzy.okgo.convert.Converter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonConvert<T> implements Converter<T> {
    private Type type;
    private Class<T> clazz;

    public JsonConvert() {
    }

    public JsonConvert(Type type) {
        this.type = type;
    }

    public JsonConvert(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        if (type == null) {
            if (clazz == null) {
                // This needs a subclass that fixes T, e.g. new JsonConvert<Foo>(){}, so the
                // generic superclass is JsonConvert<Foo> and argument 0 is Foo; the result is
                // stored in type, so later calls skip this lookup.
                Type genType = getClass().getGenericSuperclass();
                type = ((ParameterizedType) genType).getActualTypeArguments()[0];
            } else {
                // A class given to the constructor bypasses the Type dispatch below.
                return parseClass(response, clazz);
            }
        }

        if (type instanceof ParameterizedType) {
            return parseParameterizedType(response, (ParameterizedType) type);
        } else if (type instanceof Class) {
            return parseClass(response, (Class<?>) type);
        } else {
            return parseType(response, type);
        }
    }

    private T parseClass(Response response, Class<?> rawType) throws Exception {
        if (rawType == null) return null;

        ResponseBody responseBody = response.body();
        if (responseBody == null) return null;
        // The reader wraps the body's char stream but is used only in the Gson branch; String,
        // JSONObject and JSONArray targets read the whole body as text instead.
        JsonReader jsonReader = new JsonReader(responseBody.charStream());
        if (rawType == String.class) {
            //noinspection unchecked
            return (T) responseBody.string();
        } else if (rawType == JSONObject.class) {
            return (T) new JSONObject(responseBody.string());
        } else if (rawType == JSONArray.class) {
            return (T) new JSONArray(responseBody.string());
        } else {
            T t = Convert.fromJson(jsonReader, rawType);
            response.close();
            return t;
        }
    }

    private T parseType(Response response, Type type) throws Exception {
        if (type == null) return null;

        ResponseBody responseBody = response.body();
        if (responseBody == null) return null;
        JsonReader jsonReader = new JsonReader(responseBody.charStream());
        T t = Convert.fromJson(jsonReader, type);
        response.close();
        return t;
    }

    private T parseParameterizedType(Response response, ParameterizedType type) throws Exception {
        if (type == null) return null;

        ResponseBody responseBody = response.body();
        if (responseBody == null) return null;
        JsonReader jsonReader = new JsonReader(responseBody.charStream());

        Type rawType = type.getRawType();
        Type typeArgument = type.getActualTypeArguments()[0];
        // Generic types other than BaseResponse, such as List<Foo>, go straight to Gson with the
        // full parameterized type.
        if (rawType != BaseResponse.class) {
            T t = Convert.fromJson(jsonReader, type);
            response.close();
            return t;
        } else {
            // For BaseResponse<Void> the body is read as SimpleResponse, which maps a message
            // field rather than msg, and is converted without any code check.
            if (typeArgument == Void.class) {
                SimpleResponse baseResponse = Convert.fromJson(jsonReader, SimpleResponse.class);
                response.close();
                //noinspection unchecked
                return (T) baseResponse.toBaseBean();
            } else {
                BaseResponse baseResponse = Convert.fromJson(jsonReader, type);
                response.close();
                // Code 0 returns the envelope. Code 1 throws with OkHttp's HTTP status message
                // (e.g. "OK"), and any other code throws with the server's msg field.
                int code = baseResponse.code;
                if (code == 0) {
                    //noinspection unchecked
                    return (T) baseResponse;
                } else if (1 == code) {
                    throw new IllegalStateException(response.message());
                } else {
                    throw new IllegalStateException(baseResponse.msg);
                }
            }
        }
    }
}
