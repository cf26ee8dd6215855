package kd.taxc.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Arithmetic on numbers of any type (numbers or numeric text), rounded half up to the given scale;
 * null counts as zero.
 */
public class BigDecimalUtil {

    /**
     * The quotient; zero when the divisor is zero.
     */
    public static BigDecimal divideObject(Object dividend, Object divisor, int scale) {
        BigDecimal d = toBigDecimal(divisor);
        if (d.signum() == 0) {
            return BigDecimal.ZERO;
        }
        return toBigDecimal(dividend).divide(d, scale, RoundingMode.HALF_UP);
    }

    public static BigDecimal multiplyObject(Object a, Object b, int scale) {
        return toBigDecimal(a).multiply(toBigDecimal(b)).setScale(scale, RoundingMode.HALF_UP);
    }

    private static BigDecimal toBigDecimal(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
    }
}
