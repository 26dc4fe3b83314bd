/*
 * Static JSON helpers that all delegate to one shared Gson instance, which create() takes from
 * GsonHolder. The fromJson overloads read from a string, a Reader or a JsonReader into either a
 * Class or a full Type, and the toJson overloads write the reverse. The two formatJson methods
 * parse JSON into a tree and pass it to the chuck JsonConvertor to produce their output text.
 */
package com.torbevo.blbs.base.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.readystatesoftware.chuck.internal.support.JsonConvertor;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Json转换工具封装类
 */

public class Convert {

    private static Gson create() {
        return GsonHolder.gson;
    }

    public static <T> T fromJson(String json, Class<T> clazz) throws JsonIOException, JsonSyntaxException {
        return create().fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return create().fromJson(json, type);
    }

    public static <T> T fromJson(JsonReader reader, Type typeOfT) throws JsonIOException, JsonSyntaxException {
        return create().fromJson(reader, typeOfT);
    }

    public static <T> T fromJson(Reader json, Class<T> classOfT) throws JsonSyntaxException, JsonIOException {
        return create().fromJson(json, classOfT);
    }

    public static <T> T fromJson(Reader json, Type typeOfT) throws JsonIOException, JsonSyntaxException {
        return create().fromJson(json, typeOfT);
    }

    public static String toJson(Object obj) {
        return create().toJson(obj);
    }

    public static String toJson(Object obj, Type type) {
        return create().toJson(obj, type);
    }

    /**
     * If parsing or conversion throws, outStr still holds the input, so a non-JSON string comes
     * back unchanged.
     */
    public static String formatJson(String js) {
        String outStr = js;
        try {
            JsonElement el = new JsonParser().parse(js);
            outStr = JsonConvertor.getInstance().toJson(el);
        } catch (Exception ignored) {

        }
        return outStr;
    }

    /**
     * Serializes obj first; on any failure the exception message is returned in place of JSON, so
     * the result is not always JSON.
     */
    public static String formatJson(Object obj) {
        String outStr;
        try {
            JsonParser jsonParser = new JsonParser();
            JsonElement el = jsonParser.parse(toJson(obj));
            outStr = JsonConvertor.getInstance().toJson(el);
        } catch (Exception e) {
            outStr = e.getMessage();
        }
        return outStr;
    }


    /**
     * Holder idiom: the nested class is initialized on first access, so the Gson is created once,
     * lazily, under the JVM's class-initialization locking.
     */
    private static class GsonHolder {
        private static Gson gson = new Gson();
    }

}
