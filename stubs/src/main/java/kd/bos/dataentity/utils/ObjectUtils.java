// Stand-in for the platform's object utilities (kd.bos); not the platform itself.
package kd.bos.dataentity.utils;

public class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean isEmpty(Object[] values) {
        return values == null || values.length == 0;
    }
}
