/*
 * Forwards emptiness checks to kd.taxc.common.util.EmptyCheckUtils, adding no logic of its own.
 */
package kd.taxc.bdtaxr.common.utils;

import kd.taxc.common.util.EmptyCheckUtils;

public class ObjectUtils {

    public static boolean isEmpty(Object value) {
        return EmptyCheckUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(Object value) {
        return EmptyCheckUtils.isNotEmpty(value);
    }
}
