/*
 * Maps numeric tax-type numbers to category keys, with several numbers sharing one key. Only the
 * number-to-type lookup is provided. It returns "" when no number matches.
 */
package kd.taxc.tctb.business.enums.szyh;

public enum VerificationTaxTypeEnums {

    ZZS("zzs","001"),

    YHS("yhs","008"),

    /**
     * The three fjsf entries (and the five qtsf entries below) differ only in number.
     */
    FJS_1("fjsf","006"),

    FJS_2("fjsf","019"),

    FJS_3("fjsf","020"),

    QTSF_1("qtsf","028"),

    QTSF_2("qtsf","030"),

    QTSF_3("qtsf","031"),

    QTSF_4("qtsf","026"),

    QTSF_5("qtsf","027"),

    XFS("xfs","002"),

    CWBB("cwbb","035"),

    QYSDS("qysds","003");

    private String type;

    private String number;

    VerificationTaxTypeEnums(String type,String number){
        this.type = type;
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    /**
     * Each number occurs once, so the result does not depend on order. For example, "019" returns
     * "fjsf", and an unknown or null number returns "".
     */
    public static String getTypeByNumber(String number) {
        for (VerificationTaxTypeEnums value : VerificationTaxTypeEnums.values()) {
            if (value.getNumber().equals(number)) {
                return value.getType();
            }
        }
        return "";
    }

}
