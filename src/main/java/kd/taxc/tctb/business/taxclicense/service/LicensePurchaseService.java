package kd.taxc.tctb.business.taxclicense.service;

import java.util.Map;

import kd.bos.license.api.LicenseCheckResult;

/**
 * The implementation is picked through LicenseServiceEnum, so XH and XK deployments can answer
 * these queries differently.
 */
public interface LicensePurchaseService {
    /**
     * 获取造税中心-产品版本
     *
     * @return
     */
    String getVersion();


    /**
     * 检查是否订单产品
     *
     * @param productcode
     * @return
     */
    boolean isQuotationMode(String productcode);

    /**
     * 获取产品总数量
     *
     * @return
     */
    int getTotalNumber(String productcode);

    /**
     * 根据标签检测产品有效性
     *
     * @param performGroup
     * @return
     */
    LicenseCheckResult checkPurchaseGroup(String performGroup);

    /**
     * 获取当前可申请的gm产品编码
     *
     * @return
     */
    Map<String, String> getGmLicense();

    /**
     * 根据标签检测产品有效性(TAXB)
     *
     * @param performGroup
     * @return
     */
    LicenseCheckResult checkTAXBPerformGroup(String performGroup);

    /**
     * 获取当前试用产品信息
     *
     * @return
     */
    Map<String, String> getProductInfo();

    int getModelType();

    int getLicType();

    /**
     * 获取创建的体验空间限额
     * @return
     */
    default int getGlobalSuiteTotalNumber() {
        // Implementations that do not override this method report a limit of zero.
        return 0;
    }
}
