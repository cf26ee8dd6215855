package kd.taxc.bdtaxr.common.dto.license;

/**
 * The answer of a licence check for an org in a taxation system.
 */
public class LicenseCheckResultDto {

    private final Long orgId;

    private final Long taxationSysId;

    private boolean hasLicense;

    private String msg;

    public LicenseCheckResultDto(Long orgId, Long taxationSysId) {
        this.orgId = orgId;
        this.taxationSysId = taxationSysId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Long getTaxationSysId() {
        return taxationSysId;
    }

    public boolean isHasLicense() {
        return hasLicense;
    }

    public void setHasLicense(boolean hasLicense) {
        this.hasLicense = hasLicense;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
