/*
 * Pairs each form's taxcode with its verifycode. Static builders produce a fresh lookup map in
 * either direction on each call. The setters change the constant itself, so later map builds
 * reflect any new value.
 */
package kd.taxc.tctb.business.enums.szyh;

import java.util.HashMap;
import java.util.Map;

public enum CwbbFormEnum {

    ZCFZB("zcfzb", "zcfzb"),
    LRB("lrb", "lrb"),
    XJLLB("xjllb", "xjllb"),
    SYZQYBDB("syzqybdb", "syzqybdb"),
    SCJYXXB("scjyxxb", "scjyxxb"),
    /**
     * This is the only entry whose two codes differ: "qykjzzfz" pairs with "fz".
     */
    FZ("qykjzzfz", "fz");

    private String taxcode;

    private String verifycode;

    public String getTaxcode() {
        return taxcode;
    }

    /**
     * Enum constants are shared, so this change is seen by every caller and by later map builds.
     */
    public void setTaxcode(String taxcode) {
        this.taxcode = taxcode;
    }

    public String getVerifycode() {
        return verifycode;
    }

    public void setVerifycode(String verifycode) {
        this.verifycode = verifycode;
    }

    CwbbFormEnum(String taxcode, String verifycode) {
        this.taxcode = taxcode;
        this.verifycode = verifycode;

    }

    /**
     * A new map is built on each call. It holds six entries while all codes stay distinct.
     */
    public static Map<String, String> getVerifycodeByTaxcode() {
        Map<String, String> map = new HashMap<>(8);
        for (CwbbFormEnum value : CwbbFormEnum.values()) {
            map.put(value.taxcode, value.verifycode);
        }
        return map;
    }


    public static Map<String, String> getTaxcodeByVerifycode() {
        Map<String, String> map = new HashMap<>(8);
        for (CwbbFormEnum value : CwbbFormEnum.values()) {
            map.put(value.verifycode, value.taxcode);
        }
        return map;
    }
}
