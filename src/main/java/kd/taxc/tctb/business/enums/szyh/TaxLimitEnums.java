/*
 * Relates a tax-limit code to a deadline code. The lookup returns an empty string, not null, when
 * nothing matches.
 */
package kd.taxc.tctb.business.enums.szyh;

public enum TaxLimitEnums {

    MONTH("aysb", "month"),

    SEASON("ajsb", "season"),

    SINGLE("acsb","single");

    private String taxLimit;

    private String deadLine;

    /**
     * The parameters arrive as (deadLine, taxLimit), so MONTH has taxLimit "month" and deadLine
     * "aysb".
     */
    TaxLimitEnums(String deadLine,String taxLimit){
        this.taxLimit = taxLimit;
        this.deadLine = deadLine;
    }

    public String getTaxLimit() {
        return taxLimit;
    }

    public String getDeadLine() {
        return deadLine;
    }

    /**
     * For example, "season" returns "ajsb". An unknown or null argument returns "".
     */
    public static String getDeadLineByTaxLimit(String taxLimit) {
        for (TaxLimitEnums value : TaxLimitEnums.values()) {
            if (value.getTaxLimit().equals(taxLimit)) {
                return value.getDeadLine();
            }
        }
        return "";
    }
}
