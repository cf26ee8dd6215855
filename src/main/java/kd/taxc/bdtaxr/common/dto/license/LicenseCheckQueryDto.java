package kd.taxc.bdtaxr.common.dto.license;

/**
 * What a licence check asks about: an org in a taxation system.
 */
public class LicenseCheckQueryDto {

    private final Long orgId;

    private final Long taxationSysId;

    public LicenseCheckQueryDto(Long orgId, Long taxationSysId) {
        this.orgId = orgId;
        this.taxationSysId = taxationSysId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Long getTaxationSysId() {
        return taxationSysId;
    }
}
