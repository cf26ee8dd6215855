/*
 * Gives tax modules static access to licence identifiers. Feature app codes come straight from
 * txLicenseEnum constants, while the licence of an app for a given version is looked up through
 * one shared LicenseDefineService. The V4, V5 and V6 lookups pass their version constant to
 * getLicenseByAppid, and the V3 lookup calls getV3LicenseByAppid, which takes no version argument.
 */
package kd.taxc.common.constant;

import kd.taxc.tctb.business.taxclicense.TaxcLicenseDefineService;
import kd.taxc.tctb.business.taxclicense.service.LicenseDefineService;
import kd.taxc.tctb.business.taxclicense.service.impl.LicenseDefineServiceImpl;
import kd.taxc.tctb.business.taxclicense.TaxcLicenseDefineService.txLicenseEnum;

/**
 * Feature app codes and the licence group of an app per version, read from the tables of
 * TaxcLicenseDefineService (model type XH, licence type 0).
 */
public class LicenseCheckConstant {

    /**
     * Created once when the class loads and shared by every lookup below, so all calls go to the
     * same service instance.
     */
    private static final LicenseDefineService XH = new LicenseDefineServiceImpl();

    /**
     * The ByMk methods do no lookup; each returns the getMk code of its enum constant.
     */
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
        return XH.getLicenseByAppid(appid, TaxcLicenseDefineService.v_6, TaxcLicenseDefineService.MODEL_TYPE_XH, TaxcLicenseDefineService.LIC_TYPE_MK_0);
    }

    public static String getV5LicenseByAppid(String appid) {
        return XH.getLicenseByAppid(appid, TaxcLicenseDefineService.v_5, TaxcLicenseDefineService.MODEL_TYPE_XH, TaxcLicenseDefineService.LIC_TYPE_MK_0);
    }

    public static String getV4LicenseByAppid(String appid) {
        return XH.getLicenseByAppid(appid, TaxcLicenseDefineService.v_4, TaxcLicenseDefineService.MODEL_TYPE_XH, TaxcLicenseDefineService.LIC_TYPE_MK_0);
    }

    public static String getV3LicenseByAppid(String appid) {
        return XH.getV3LicenseByAppid(appid, TaxcLicenseDefineService.MODEL_TYPE_XH, TaxcLicenseDefineService.LIC_TYPE_MK_0);
    }
}
