package kd.taxc.bdtaxr.common.util;

/**
 * Emptiness checks of the base tax module; they hand on to kd.taxc.common.util.EmptyCheckUtils.
 */
public class EmptyCheckUtils {

    public static boolean isEmpty(Object value) {
        return kd.taxc.common.util.EmptyCheckUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(Object value) {
        return kd.taxc.common.util.EmptyCheckUtils.isNotEmpty(value);
    }
}
