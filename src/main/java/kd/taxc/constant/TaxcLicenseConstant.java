package kd.taxc.constant;

public class TaxcLicenseConstant {

    /** The licence group (tctb_license_group id) of the tax product, TaxcLicenseDefineService.TAXB. */
    public static final Long GROUP_TAXB = 38L;
}
