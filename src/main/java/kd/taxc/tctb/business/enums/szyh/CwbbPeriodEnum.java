/*
 * Pairs period codes with taxcodes and builds lookup maps in both directions. halfyear and year
 * share an empty taxcode, so the two maps do not hold the same number of entries.
 */
package kd.taxc.tctb.business.enums.szyh;

import java.util.HashMap;
import java.util.Map;

public enum CwbbPeriodEnum {

    month("month","aysb"),
    season("season","ajsb"),
    halfyear("halfyear",""),
    year("year","");

    private String taxcode;

    private String verifycode;

    /**
     * The parameter order is (verifycode, taxcode), the reverse of the field order, so month has
     * verifycode "month" and taxcode "aysb".
     */
    CwbbPeriodEnum(String verifycode,String taxcode){
        this.taxcode = taxcode;
        this.verifycode = verifycode;
    }

    public String getTaxcode() {
        return taxcode;
    }

    public void setTaxcode(String taxcode) {
        this.taxcode = taxcode;
    }

    public String getVerifycode() {
        return verifycode;
    }

    public void setVerifycode(String verifycode) {
        this.verifycode = verifycode;
    }

    /**
     * halfyear and year both put key "", and the later put wins, so "" maps to "year" and the map
     * holds three entries.
     */
    public static Map<String, String> getVerifycodeByTaxcode() {
        Map<String, String> map = new HashMap<>(8);
        for (CwbbPeriodEnum value : CwbbPeriodEnum.values()) {
            map.put(value.taxcode, value.verifycode);
        }
        return map;
    }

    /**
     * This map holds all four entries, with halfyear and year both mapping to "".
     */
    public static Map<String, String> getTaxcodeByVerifycode() {
        Map<String, String> map = new HashMap<>(8);
        for (CwbbPeriodEnum value : CwbbPeriodEnum.values()) {
            map.put(value.verifycode, value.taxcode);
        }
        return map;
    }
}
