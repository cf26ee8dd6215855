package kd.taxc.bdtaxr.common.enums;

/**
 * How a fetched amount is converted with the row's VAT rate.
 */
public enum DataType {

    /** Price and tax separated: the amount without tax, amount / (1 + rate). */
    JSFLQS("1"),
    /** Worked back from the tax: amount / rate. */
    CYSLDSQS("2"),
    /** Tax to price with tax: amount / rate * (1 + rate). */
    SEHSHSJ("3"),
    /** Price with tax to tax: amount * rate / (1 + rate). */
    HSJHSSE("4"),
    /** Price without tax to tax: amount * rate. */
    BHSJHSSE("5");

    private final String code;

    DataType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
