/*
 * Wraps one shared Gson instance for JSON serialization and parsing. Its copy methods make a copy
 * by serializing an object and parsing the JSON back into the requested class or type.
 */
package com.syvavan.clip.module.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil {

    private static Gson mGson = new Gson();

    public static String toJson(Object object) {
        return mGson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return mGson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type clazz) {
        return mGson.fromJson(json, clazz);
    }

    /**
     * The copy holds only what Gson writes and reads, so transient fields come back at their
     * default values.
     */
    public static <M, T> T copy(M m, Class<T> clazz) {
        String json = toJson(m);
        return fromJson(json, clazz);
    }

    public static <M, T> T copy(M m, Type clazz) {
        String json = toJson(m);
        return fromJson(json, clazz);
    }

}
