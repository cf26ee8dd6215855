package kd.taxc.enums;

/**
 * Tax cycles of a tax calendar rule. Each names the field of the tax-year entry rows that tells
 * which period of the cycle a row belongs to, and the values that field takes; the year cycle has
 * one period holding every row.
 */
public enum TaxCycleEnum {
    MONTH("month", new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"}),
    SEASON("season", new String[]{"1", "2", "3", "4"}),
    HALFYEAR("halfyear", new String[]{"1", "2"}),
    YEAR("year", new String[]{"1"});

    private final String code;
    private final String[] taxYearValues;

    TaxCycleEnum(String code, String[] taxYearValues) {
        this.code = code;
        this.taxYearValues = taxYearValues;
    }

    public String getTaxYearField() {
        return code;
    }

    public String[] getTaxYearValues() {
        return taxYearValues;
    }

    /**
     * The cycle of the code; null for an unknown code.
     */
    public static TaxCycleEnum getTaxCycleEnumByCode(String code) {
        for (TaxCycleEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
