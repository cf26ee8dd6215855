package kd.taxc.common.constant;

import kd.taxc.tctb.business.taxclicense.TaxcLicenseDefineService.LicenseEnum;
import kd.taxc.tctb.business.taxclicense.TaxcLicenseDefineService.txLicenseEnum;

/**
 * Feature app codes and the licence group of an app per version, read from the tables of
 * TaxcLicenseDefineService (model type XH, licence type 0).
 */
public class LicenseCheckConstant {

    public static String getTCDRSLicenseByMk() {
        return txLicenseEnum.TXFT.getMk();
    }

    public static String getTSDCSLicenseByMk() {
        return txLicenseEnum.TXCD.getMk();
    }

    public static String getQHZDSYLicenseByMk() {
        return txLicenseEnum.QHZDSY.getMk();
    }

    public static String getTCTSALicenseByMk() {
        return txLicenseEnum.TCTSA.getMk();
    }

    public static String getTAMLicenseByMk() {
        return txLicenseEnum.TAM.getMk();
    }

    public static String getV6LicenseByAppid(String appid) {
        return getGroup(LicenseEnum.v_6, appid);
    }

    public static String getV5LicenseByAppid(String appid) {
        return getGroup(LicenseEnum.v_5, appid);
    }

    public static String getV4LicenseByAppid(String appid) {
        return getGroup(LicenseEnum.v_4, appid);
    }

    /**
     * 3.0 spreads its apps over three groups; the first that lists the app wins: TAXB, TAXM, TAXP.
     */
    public static String getV3LicenseByAppid(String appid) {
        for (LicenseEnum license : new LicenseEnum[]{LicenseEnum.v_3_PRO_TAXB, LicenseEnum.v_3_PRO_TAXM, LicenseEnum.v_3_PRO_TAXP}) {
            String group = getGroup(license, appid);
            if (!group.isEmpty()) {
                return group;
            }
        }
        return "";
    }

    /**
     * The group of the version when it lists the app (ignoring case), otherwise "".
     */
    private static String getGroup(LicenseEnum license, String appid) {
        for (String app : license.getAppid()) {
            if (app.equalsIgnoreCase(appid)) {
                return license.getGroup();
            }
        }
        return "";
    }
}
