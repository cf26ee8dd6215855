package kd.taxc.tctb.business.enums;

/**
 * Stamp duty declare type by the verification taxlimit: declared per instance (acsb) or per
 * period (aqsb), the values of the card's declaretype.
 */
public enum YHSDeclareTypeEnum {

    SINGLE("single", "acsb"),

    MONTH("month", "aqsb"),

    SEASON("season", "aqsb"),

    HALFYEAR("halfyear", "aqsb"),

    YEAR("year", "aqsb");

    private String taxLimit;

    private String declareType;

    YHSDeclareTypeEnum(String taxLimit, String declareType) {
        this.taxLimit = taxLimit;
        this.declareType = declareType;
    }

    public String getTaxLimit() {
        return taxLimit;
    }

    public String getDeclareType() {
        return declareType;
    }

    /**
     * Returns "" when the taxlimit is unknown or null.
     */
    public static String getYHSDelaretype(String taxLimit) {
        for (YHSDeclareTypeEnum value : YHSDeclareTypeEnum.values()) {
            if (value.getTaxLimit().equals(taxLimit)) {
                return value.getDeclareType();
            }
        }
        return "";
    }
}
