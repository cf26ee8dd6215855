/*
 * Chooses a set of license service implementations from the platform license mode type and creates
 * them by class name. Each constant holds a system code, the mode types it serves and the fully
 * qualified class names for the four license service interfaces. The static getters first resolve
 * the constant, then ask TypesContainer to create the matching class and cast it to the interface.
 * The mode type is read again on every call.
 */
package kd.taxc.tctb.business.taxclicense.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.TypesContainer;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;

/**
 * @description license服务工厂类
 */
public enum LicenseServiceEnum {

    /**
     * This constant has no mode type list, so the lookup never matches it. It serves only as the
     * fallback for modes that no other constant claims.
     */
    XH(
            "xh",
            null,
            // 业务服务类
            "kd.taxc.tctb.business.taxclicense.service.impl.LicenseDefineServiceImpl",
            "kd.taxc.tctb.business.taxclicense.service.impl.LicensePurchaseServiceImpl",
            "kd.taxc.tctb.business.taxclicense.service.impl.BosLicenseServiceImpl",
            "kd.taxc.tctb.business.taxclicense.service.impl.LicenseCheckTxServiceImpl"

    ),
    /**
     * Selected when the platform mode type is 2 or 4.
     */
    XK(
            "xk",
            Lists.newArrayList(2, 4),
            // 业务服务类
            "kd.taxc.xktctb.business.taxclicense.service.impl.XkLicenseDefineServiceImpl",
            "kd.taxc.xktctb.business.taxclicense.service.impl.XkLicensePurchaseServiceImpl",
            "kd.taxc.xktctb.business.taxclicense.service.impl.XkBosLicenseServiceImpl",
            "kd.taxc.xktctb.business.taxclicense.service.impl.XkLicenseCheckTxServiceImpl"
    );

    private String system;
    /**
     * Null for the fallback constant; the lookup skips any constant whose list is empty or null.
     */
    private List<Integer> modelTypes;
    private String licenseDefineService;
    private String licensePurchaseService;
    private String bosLicenseService;
    private String licenseCheckTxService;

    LicenseServiceEnum(String system, List<Integer> modelTypes,
                       String licenseDefineService,
                       String licensePurchaseService,
                       String bosLicenseService,
                       String licenseCheckTxService) {
        this.system = system;
        this.modelTypes = modelTypes;
        this.licenseDefineService = licenseDefineService;
        this.licensePurchaseService = licensePurchaseService;
        this.bosLicenseService = bosLicenseService;
        this.licenseCheckTxService = licenseCheckTxService;
    }

    /**
     * Constants are tried in declaration order, and the first whose list contains the mode type
     * wins. For example, mode 4 gives XK, while mode 3 matches nothing and gives XH.
     */
    public static LicenseServiceEnum getLicenseServiceEnum() {
        int modeType = LicenseServiceHelper.getModeType();
        for (LicenseServiceEnum enumObj : LicenseServiceEnum.values()) {
            if (EmptyCheckUtils.isNotEmpty(enumObj.getModelTypes()) && enumObj.getModelTypes().contains(modeType)) {
                return enumObj;
            }
        }
        return LicenseServiceEnum.XH;
    }

    public String getSystem() {
        return system;
    }

    public List<Integer> getModelTypes() {
        return modelTypes;
    }


    public static BosLicenseService getBosLicenseService() {
        // The stored class name must name a class that implements BosLicenseService, or the cast
        // fails at runtime. The same holds for the other three getters and their interfaces.
        return (BosLicenseService) TypesContainer.createInstance(getLicenseServiceEnum().bosLicenseService);
    }

    public static LicenseDefineService getLicenseDefineService() {
        return (LicenseDefineService) TypesContainer.createInstance(getLicenseServiceEnum().licenseDefineService);
    }

    public static LicensePurchaseService getLicensePurchaseService() {
        return (LicensePurchaseService) TypesContainer.createInstance(getLicenseServiceEnum().licensePurchaseService);
    }

    public static LicenseCheckTxService getLicenseCheckTxService() {
        return (LicenseCheckTxService) TypesContainer.createInstance(getLicenseServiceEnum().licenseCheckTxService);
    }
}
