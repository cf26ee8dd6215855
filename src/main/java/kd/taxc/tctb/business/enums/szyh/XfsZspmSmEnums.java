/*
 * Maps a zspm number to an sm number. Different zspm numbers may share an sm number, so only the
 * zspm-to-sm direction is looked up. An unmatched zspm number yields "".
 */
package kd.taxc.tctb.business.enums.szyh;

public enum XfsZspmSmEnums {

    YS("101020108", "001.003.000"),

    /**
     * LSBJ_CJJS and LSBJ_CLJS map two different zspm numbers to the same sm number, "002.001.001".
     */
    LSBJ_CJJS("101020201", "002.001.001"),

    LSBJ_CLJS("101020202", "002.001.001"),

    SLBJ_CJJS("101020203", "002.001.002"),

    PJ1("101020206", "002.003.100"),

    PJ2("101020207", "002.003.200"),

    MTC("101020801", "007.001.000"),

    MTC2("101020802", "007.002.000"),

    YSYXCYC("101020901", "008.001.001"),

    YSYS("101020902", "008.001.002"),

    /**
     * The CYC entries are not in numeric order. That is harmless because each zspm number appears
     * once.
     */
    CYC1("101020903", "008.001.003"),

    CYC2("101020905", "008.001.005"),

    CYC3("101020907", "008.001.007"),

    CYC4("101020906", "008.001.006"),

    CYC5("101020904", "008.001.004");

    private String zspmNumber;

    private String smNumber;

    XfsZspmSmEnums(String zspmNumber, String smNumber){
        this.zspmNumber = zspmNumber;
        this.smNumber = smNumber;
    }

    public String getZspmNumber() {
        return zspmNumber;
    }

    public String getSmNumber() {
        return smNumber;
    }

    /**
     * Scans for an exact match. For example, "101020903" returns "008.001.003", and an unknown or
     * null number returns "".
     */
    public static String getSmNumberByZspmNumber(String zspmNumber) {
        for (XfsZspmSmEnums value : XfsZspmSmEnums.values()) {
            if (value.getZspmNumber().equals(zspmNumber)) {
                return value.getSmNumber();
            }
        }
        return "";
    }
}
