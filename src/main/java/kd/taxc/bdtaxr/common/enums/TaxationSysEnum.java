package kd.taxc.bdtaxr.common.enums;

/**
 * Taxation systems by their bastax_taxationsys id.
 */
public enum TaxationSysEnum {

    CHAIN_MAINLAND(1L);

    private final Long id;

    TaxationSysEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
