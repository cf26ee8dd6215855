// Stand-in for the platform's serialization utilities (kd.bos); not the platform itself.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

/** JSON text to objects. */
public class SerializationUtils {
    private SerializationUtils() {
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
