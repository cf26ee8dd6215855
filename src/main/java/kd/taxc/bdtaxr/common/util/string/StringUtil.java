/*
 * Groups string checks. isNotEmpty goes through kd.taxc.common.util.StringUtil, while the blank
 * and case-insensitive checks call kd.bos.dataentity.utils.StringUtils directly.
 */
package kd.taxc.bdtaxr.common.util.string;

import kd.bos.dataentity.utils.StringUtils;

public class StringUtil {

    public static boolean isNotEmpty(String value) {
        return kd.taxc.common.util.StringUtil.isNotEmpty(value);
    }

    public static boolean isBlank(String value) {
        return StringUtils.isBlank(value);
    }

    public static boolean isNotBlank(String value) {
        return StringUtils.isNotBlank(value);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return StringUtils.equalsIgnoreCase(a, b);
    }
}
