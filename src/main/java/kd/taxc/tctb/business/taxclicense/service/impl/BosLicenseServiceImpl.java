/*
 * Adapts the platform's static LicenseServiceHelper to the BosLicenseService interface, so callers
 * reach license data through an instance. Most methods pass their argument unchanged and return
 * the helper's result. checkGrayLicense instead finds a gray-release helper at run time by
 * reflection and reduces its result to a boolean. It returns false whenever that class, its method
 * or the call is unavailable.
 */
package kd.taxc.tctb.business.taxclicense.service.impl;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.taxc.tctb.business.taxclicense.service.BosLicenseService;

public class BosLicenseServiceImpl implements BosLicenseService {

    private static final Log logger = LogFactory.getLog(BosLicenseServiceImpl.class);

    @Override
    public int getModeType () {
        return LicenseServiceHelper.getModeType();
    }
    @Override
    public String getProductVersion () {
        return LicenseServiceHelper.getProductVersion();
    }

    @Override
    public List<Map<String, String>> getProductInfos() {
        return LicenseServiceHelper.getProductInfos();
    }

    @Override
    public int getTotalNumber(Object groupId) {
        return LicenseServiceHelper.getTotalNumber(groupId);
    }

    @Override
    public LicenseCheckResult checkPerformGroup(String groupNumber) {
        return LicenseServiceHelper.checkPerformGroup(groupNumber);
    }

    @Override
    public Set<String> getLicenseModules() {
        return LicenseServiceHelper.getLicenseModules();
    }

    @Override
    public LicenseCheckResult checkLicenseModules(String bizAppId) {
        return LicenseServiceHelper.checkLicenseModules(bizAppId);
    }

    @Override
    public boolean checkGrayLicense(String bizAppId) {
        logger.info("checkGrayLicense"+bizAppId);
        try {
            // The gray check is asked about the app's home page: "_apphome" is appended to the id,
            // so "abc" becomes "abc_apphome".
            String homeMetaPage = bizAppId + "_apphome";
            // 灰度接口通过反射调用，接口不存在时返回false
            Class clazz = Class.forName("kd.bos.servicehelper.license.LicenseGrayServiceHelper");
            Method m = clazz.getMethod("checkGrayLicense", String.class);
            // The target method is static, so invoke gets a null receiver. Any reflection failure,
            // including a missing class, lands in the catch below.
            LicenseCheckResult result = (LicenseCheckResult) m.invoke(null, homeMetaPage);
            logger.info("checkGrayLicense"+JSON.toJSONString(result));
            // A null result counts as unlicensed rather than as an error.
            if(result == null){
                return false;
            }else{
                return result.getHasLicense();
            }
        } catch (Exception e) {
            logger.info("灰度接口不存在，返回false"+e.getMessage());
        }

        return false;
    }
}
