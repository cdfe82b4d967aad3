package com.dorritix.util;

import com.alibaba.fastjson.JSON;

public class JsonUtil2 {
    /**
     * Serializes with fastjson's default settings.
     */
    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
