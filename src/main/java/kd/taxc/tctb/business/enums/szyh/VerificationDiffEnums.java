package kd.taxc.tctb.business.enums.szyh;

/**
 * Maps a verification taxlimit to the tax period of the card's other fees entries.
 */
public enum VerificationDiffEnums {

    MONTH("month", "aysb"),

    SEASON("season", "ajsb"),

    HALFYEAR("halfyear", "abnsb"),

    YEAR("year", "ansb"),

    SINGLE("single", "acsb");

    private String zlValue;

    private String taxMainValue;

    VerificationDiffEnums(String zlValue, String taxMainValue) {
        this.zlValue = zlValue;
        this.taxMainValue = taxMainValue;
    }

    public String getZlValue() {
        return zlValue;
    }

    public String getTaxMainValue() {
        return taxMainValue;
    }

    /**
     * Returns "" when the taxlimit is unknown or null.
     */
    public static String getTaxMainValueByZlValue(String zlValue) {
        for (VerificationDiffEnums value : VerificationDiffEnums.values()) {
            if (value.getZlValue().equals(zlValue)) {
                return value.getTaxMainValue();
            }
        }
        return "";
    }
}
