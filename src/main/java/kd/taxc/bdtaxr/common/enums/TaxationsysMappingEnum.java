package kd.taxc.bdtaxr.common.enums;

/**
 * Taxation systems by their bastax_taxationsys id, keyed by country.
 */
public enum TaxationsysMappingEnum {

    CHN(TaxationSysEnum.CHAIN_MAINLAND.getId());

    private final Long id;

    TaxationsysMappingEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
