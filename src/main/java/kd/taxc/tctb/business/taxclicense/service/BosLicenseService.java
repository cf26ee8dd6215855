package kd.taxc.tctb.business.taxclicense.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.license.api.LicenseCheckResult;

/**
 * 对接星瀚BOS license服务统一接口
 *
 */
public interface BosLicenseService {
    /**
     * 产品对应模式
     *
     * @return
     */
    int getModeType();

    /**
     * 获取产品-版本号
     *
     * @return
     */
    String getProductVersion();

    /**
     * 获取产品信息
     *
     * @return
     */
    List<Map<String, String>> getProductInfos();

    /**
     * 获取产品对应总数量
     *
     * @return
     */
    int getTotalNumber(Object objProductId);

    /**
     * 根据标签检测产品
     *
     * @param performGroup
     * @return
     */
    LicenseCheckResult checkPerformGroup(String performGroup);

    /**
     * 获取当前云产品模块列表
     *
     * @return
     */
    Set<String> getLicenseModules();

    /**
     * 检测产品模块是否允许试用
     *
     * @return
     */
    LicenseCheckResult checkLicenseModules(String appId);

    /**
     * 检测租户是否灰度版本
     *
     * @param tabLabel
     * @return
     */
    boolean checkGrayLicense(String tabLabel);

}
