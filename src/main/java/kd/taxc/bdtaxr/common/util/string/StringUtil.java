package kd.taxc.bdtaxr.common.util.string;

public class StringUtil {

    public static boolean isEmpty(String value) {
        return kd.taxc.common.util.StringUtil.isEmpty(value);
    }

    public static boolean isNotEmpty(String value) {
        return kd.taxc.common.util.StringUtil.isNotEmpty(value);
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
