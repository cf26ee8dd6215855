package kd.taxc.bdtaxr.common.dto.license;

/**
 * The answer of a licence check for an org in a taxation system.
 */
public class LicenseCheckResultDto extends LicenseCheckQueryDto {

    private boolean hasLicense;

    private String msg;

    public LicenseCheckResultDto(Long orgId, Long taxationSysId) {
        super(orgId, taxationSysId);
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
