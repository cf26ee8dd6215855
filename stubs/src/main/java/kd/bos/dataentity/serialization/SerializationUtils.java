// Stand-in for the platform's serialization utilities (kd.bos); not the platform itself.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

/** Objects to JSON text and back. */
public class SerializationUtils {
    private SerializationUtils() {
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }
}
