/*
 * Decides emptiness by runtime type, checked in a fixed order, with isNotEmpty as its plain
 * negation.
 */
package kd.taxc.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Emptiness of any value: null, a blank char sequence, an empty array, collection or map.
 */
public class EmptyCheckUtils {

    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        // Text is trimmed first, so "   " counts as empty while " a " does not.
        if (value instanceof CharSequence) {
            return value.toString().trim().isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        // Any other object, e.g. the number 0 or Boolean.FALSE, is never empty; only an array of
        // length 0 is.
        return value.getClass().isArray() && Array.getLength(value) == 0;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }
}
