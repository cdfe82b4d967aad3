/*
 * Reads JSON with one shared Gson, which fills fields by name, and writes it with fastjson, which
 * reads getters. A bean round-trips only if its fields and getters agree.
 */
package com.dorritix.util;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

public class JsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * Parses JSON into the class; fields are filled by name, so beans need no setters.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * Serializes with fastjson's default settings.
     */
    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
