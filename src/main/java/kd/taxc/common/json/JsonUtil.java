/*
 * Converts between JSON text and Java objects through fastjson's static JSON methods.
 */
package kd.taxc.common.json;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    public static <T> T fromJson(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static String toJson(Object value) {
        return JSON.toJSONString(value);
    }
}
