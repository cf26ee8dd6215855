// Stand-in for the platform's licence check result (kd.bos); not the platform itself.
package kd.bos.license.api;

/** Whether a licence check passed, and its message. */
public class LicenseCheckResult {
    private boolean hasLicense;
    private String msg;

    public LicenseCheckResult() {
    }

    public LicenseCheckResult(Boolean hasLicense, String msg) {
        this.hasLicense = Boolean.TRUE.equals(hasLicense);
        this.msg = msg;
    }

    public boolean getHasLicense() {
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
