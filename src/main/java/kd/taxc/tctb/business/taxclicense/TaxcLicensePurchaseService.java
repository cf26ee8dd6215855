/*
 * Static facade over the license purchase service: each method fetches the service from
 * LicenseServiceEnum.getLicensePurchaseService() on every call and returns its answer unchanged.
 * The class holds no state beyond its logger and one constant.
 */
package kd.taxc.tctb.business.taxclicense;

import java.util.Map;

import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.tctb.business.taxclicense.service.LicenseServiceEnum;

/**
 *
 * @description 控制授权接口,二开请注意
 */
public class TaxcLicensePurchaseService {
    private static final Log LOGGER = LogFactory.getLog(TaxcLicensePurchaseService.class);

    /**
     * One-element array holding version "3.0", the version that
     * TaxcLicenseDataSynService.deleteData never purges and that sysData3 writes for its rows.
     */
    public static final String[] QUOTATIONMODE_ONE = {"3.0"};

    /**
     * 根据加密狗获取产品版本
     * @return 加密狗产品包版本
     */
    public static String getVersion() {
        // The sync service's carry-forward branches on the first character of this string, so its
        // format decides which history query runs.
        return LicenseServiceEnum.getLicensePurchaseService().getVersion();
    }

    /**
     * 根据加密狗获取产品数
     * @return 加密狗产品数
     */
    public static Map<String, String> getProductInfo() {
        return LicenseServiceEnum.getLicensePurchaseService().getProductInfo();
    }

    /**
     * 根据group判断是否当前加密狗是专业版或者流量版
     * @param ver 加密狗产品包
     * @return true or false
     */
    public static boolean isQuotationMode(String ver) {
        return LicenseServiceEnum.getLicensePurchaseService().isQuotationMode(ver);
    }

    /**
     * 查询加密狗下，某个科目的最大数
     * @param groupId 科目id
     * @return 科目最大数
     */
    public static int getTotalNumber(String groupId) {
        return LicenseServiceEnum.getLicensePurchaseService().getTotalNumber(groupId);
    }

    /**
     * 校验group是否有权限
     * @param bm 产品编码
     * @return 校验结果
     */
    public static LicenseCheckResult checkPurchaseGroup(String bm) {
        return LicenseServiceEnum.getLicensePurchaseService().checkPurchaseGroup(bm);
    }

    /**
     * 获取license插件传递的license
     * @return license信息
     */
    public static Map<String, String> getGmLicense() {
        return LicenseServiceEnum.getLicensePurchaseService().getGmLicense();
    }

    /**
     * 校验履职是否在License里面
     * @return 校验结果
     */
    public static LicenseCheckResult checkTAXBPerformGroup(String code) {
        return LicenseServiceEnum.getLicensePurchaseService().checkTAXBPerformGroup(code);
    }

    /**
     * 获取模式类型
     * @return 模式类型
     */
    public static int getModelType() {
        return LicenseServiceEnum.getLicensePurchaseService().getModelType();
    }

    /**
     * 是否为试用，正式lic
     * @return 1：正式 2：试用
     */
    public static int getLicType() {
        return LicenseServiceEnum.getLicensePurchaseService().getLicType();
    }

     /**
     * 获取全局套件总数
     * @return 总数
     */
    public static int getGlobalSuiteTotalNumber() {
        return LicenseServiceEnum.getLicensePurchaseService().getGlobalSuiteTotalNumber();
    }

}
