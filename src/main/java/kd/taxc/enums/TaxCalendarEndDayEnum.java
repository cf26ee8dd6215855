package kd.taxc.enums;

/**
 * How a tax calendar rule places a deadline: on the period end day, or its months and days after or
 * before the period end.
 */
public enum TaxCalendarEndDayEnum {
    ENDDAY("1"),
    AFTERENDDAY("2"),
    BEFOREENDDAY("3");

    private final String code;

    TaxCalendarEndDayEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
