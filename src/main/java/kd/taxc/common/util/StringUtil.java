/*
 * Forwards string emptiness checks to kd.bos.util.StringUtils without adding logic.
 */
package kd.taxc.common.util;

public class StringUtil {

    public static boolean isEmpty(String value) {
        return kd.bos.util.StringUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(String value) {
        return kd.bos.util.StringUtils.isNotEmpty(value);
    }
}
