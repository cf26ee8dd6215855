package kd.taxc.bdtaxr.common.enums;

/**
 * Taxation systems by their bastax_taxationsys id.
 */
public enum TaxationSysEnum {

    CHAIN_MAINLAND(1L, "CHN");

    private final Long id;

    private final String number;

    TaxationSysEnum(Long id, String number) {
        this.id = id;
        this.number = number;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
