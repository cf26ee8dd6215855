/*
 * Works out the licensed product version and the purchase-group checks by combining
 * BosLicenseService data with the tables in TaxcLicenseDefineService and
 * TaxcLicensePurchaseService. getVersion and getProductInfo read the mode type, using 3 if that
 * read throws. Modes 2 and 4 pick a product by a localized software-name fragment. Mode 3 first
 * looks for two fixed product ids and then for another name fragment. checkTAXBPerformGroup builds
 * on getVersion. Nothing is cached, so each call queries the license service again.
 */
package kd.taxc.tctb.business.taxclicense.service.impl;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.tctb.business.taxclicense.TaxcLicenseDao;
import kd.taxc.tctb.business.taxclicense.TaxcLicenseDefineService;
import kd.taxc.tctb.business.taxclicense.TaxcLicensePurchaseService;
import kd.taxc.tctb.business.taxclicense.service.LicensePurchaseService;
import kd.taxc.tctb.business.taxclicense.service.LicenseServiceEnum;

public class LicensePurchaseServiceImpl implements LicensePurchaseService {
    private static final Log LOGGER = LogFactory.getLog(LicensePurchaseServiceImpl.class);

    @Override
    public String getVersion() {
        // Starting at 3 means a failing mode lookup still follows the mode-3 path.
        int modetype = 3;
        try {
            modetype = LicenseServiceEnum.getBosLicenseService().getModeType();
        } catch (Exception e) {
            LOGGER.error(" LicenseServiceEnum.getBosLicenseService().getModeType():" + e);
        }
        String ver = LicenseServiceEnum.getBosLicenseService().getProductVersion();
        LOGGER.info("taxc-ProductVersion-:" + modetype + ";ver:" + ver);
        if (modetype == 4 || modetype == 2) {
            String finalVer = ver;
            // Takes the version of the first product whose software name contains the localized
            // fragment, otherwise keeps the platform version. Every product map must have a
            // "softwarename" value, since contains is called on it.
            ver = LicenseServiceEnum.getBosLicenseService().getProductInfos().stream().peek(getMapConsumer())
                    .filter(s -> s.get("softwarename").contains(ResManager.loadKDString("星空", "LicenseGroupUtil_0", "taxc-tctb-common"))).map(s -> s.get("productversion"))
                    .findFirst().orElseGet(() -> finalVer);
        } else if (modetype == 3) {
            String finalVer = ver;
            // A product with one of these ids has its version taken before any name match is
            // tried.
            List<String> xhProIds = Lists.newArrayList("1I6CUBKTC4GZ", "1I6CUBKTC4GY");
//            首先判断产品id是否在xhProIds
            ver = LicenseServiceEnum.getBosLicenseService().getProductInfos().stream()
                    .peek(getMapConsumer())
                    .filter(s -> s.get("prodid")!=null && xhProIds.contains(s.get("prodid")))
                    .map(s -> s.get("productversion"))
                    .findFirst().orElse(null);
//            如果空的话,用星瀚对应名字，获版本比对
            if (StringUtil.isBlank(ver)) {
                // Runs only when no listed id gives a non-blank version, and again falls back to
                // the platform version.
                ver = LicenseServiceEnum.getBosLicenseService().getProductInfos().stream().peek(getMapConsumer())
                        .filter(s -> s.get("softwarename").contains(ResManager.loadKDString("星瀚", "LicenseGroupUtil_1", "taxc-tctb-common"))).map(s -> s.get("productversion"))
                        .findFirst().orElseGet(() -> finalVer);
            }
            // isQuotationMode is false only for versions in QUOTATIONMODE_ONE. Those come back as
            // "3.0", and every other version, null included, is returned unchanged.
            if (isQuotationMode(ver)) {
                return ver;
            } else {
                return "3.0";
            }
        }
        // Mode values other than 2, 3 and 4 return the platform version as read.
        return ver;
    }

    protected Consumer<Map<String, String>> getMapConsumer() {
        // Called through peek, and findFirst is lazy, so the log shows each product inspected up
        // to the match. Subclasses may override it.
        return s -> LOGGER.info("softwarename=" + s.get("softwarename") + ",productversion=" + s.get("productversion"));
    }

    @Override
    public boolean isQuotationMode(String ver) {
        // A null ver equals no entry and so counts as quotation mode.
        for (String v : TaxcLicensePurchaseService.QUOTATIONMODE_ONE) {
            if (v.equals(ver)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getTotalNumber(String groupId) {
        // The id is remapped before the lookup, for example "35" is asked for as "87".
        // Concatenating with "" turns a null id into the string "null". getVersion below queries
        // the license service again.
        int sum = LicenseServiceEnum.getBosLicenseService().getTotalNumber(changeGruopid(groupId+""));
        //1.0 版本未取到授权点时默认给50个授权点
        if("1.0".equals(getVersion()) && sum == 0){
            sum = 50 ;
        }
        return sum;
    }

    private String changeGruopid(String groupId){
    	// Fixed translation: 35 to 87, 37 to 88, 38 to 406, 39 to 407. Any other id, null
    	// included, is returned as given.
    	if ("35".equals(groupId)) {
			return "87";
		}else if ("37".equals(groupId)) {
			return "88";
		}else if ("38".equals(groupId)) {
			return "406";
		}else if ("39".equals(groupId)) {
			return "407";
		}else {
			return groupId;
		}
    }
    @Override
    public LicenseCheckResult checkPurchaseGroup(String bm) {
        return LicenseServiceEnum.getBosLicenseService().checkPerformGroup(bm);
    }

    @Override
    public Map<String, String> getGmLicense() {
        // Returns a map from group id to itself for each group whose number matches a business app
        // that the licensed modules cover. It joins three sources: the licensed module ids,
        // TaxcLicenseDao group rows keyed by number, and all business apps keyed by id. Every key
        // is lower-cased, so all matching ignores case.
        Map<String, String> map = new HashMap<>();
        Map<String, String> groupName = new HashMap<>();
        Map<String, String> bizlist = new HashMap<>();
        Set<String> set = LicenseServiceEnum.getBosLicenseService().getLicenseModules();
        Map<String, String> setmap = new HashMap<>();
        LOGGER.info("taxc-ProductVersion-set:" + set);
        // A null module set leaves setmap empty, so the result is empty too.
        if (null != set) {
            LOGGER.info("taxc-ProductVersion-set:" + set.size());
            for (String s : set) {
                setmap.put(s.toLowerCase(), s.toLowerCase());
                LOGGER.info("taxc-LicenseGroupUtil-s:" + s.toLowerCase());
            }
        }
        DynamicObject[] doc = TaxcLicenseDao.queryTaxLicenseGroup();
        for (DynamicObject d : doc) {
            // Only groups whose id starts with "38" take part. A later group with the same number
            // overwrites an earlier one.
            if (d.getString("id").toLowerCase().startsWith("38")) {
                LOGGER.info("taxc-LicenseGroupUtil-groupName:" + d.getString("number").toLowerCase() + ";" + d.getString("id").toLowerCase());
                groupName.put(d.getString("number").toLowerCase(), d.getString("id").toLowerCase());
            }
        }
        if (groupName.size() > 0) {
            // The app list is fetched only when at least one group qualified.
            DynamicObjectCollection bizap = BizAppServiceHelp.getAllBizApps();
            for (DynamicObject biz : bizap) {
                LOGGER.info("taxc-LicenseGroupUtil-number:" + biz.getString("number").toLowerCase() + ";" + biz.getString("id").toLowerCase());
                if (null != groupName.get(biz.getString("number").toLowerCase())) {
                    bizlist.put(biz.getString("id").toLowerCase(), biz.getString("number").toLowerCase());
                }
            }
        }
        for (Map.Entry<String, String> s : bizlist.entrySet()) {
            LOGGER.info("taxc-LicenseGroupUtil:" + s.getKey() + ";" + s.getValue());
            // An app counts only if its id is a licensed module. For example, module "ab", app
            // "ab" numbered "x", and group "x" with id "38z" yield {"38z"="38z"}.
            if (null != setmap.get(s.getKey())) {
                String value = groupName.get(s.getValue());
                if (null != value) {
                    LOGGER.info("taxc-LicenseGroupUtil:" + value);
                    map.put(value, value);
                }
            }
        }
        return map;
    }

    @Override
    public LicenseCheckResult checkTAXBPerformGroup(String code) {
        String ver = getVersion();
        if (isQuotationMode(ver)) {//新报价
            return getLicenseCheckResult(code);
        } else if ("3.0".equals(getVersion())) {
            // For "3.0", the app's group from getV3LicenseByAppid, with model type 3 and license
            // type 0, selects the platform group. "37" selects PRO_TAXM, "34" selects PRO_TAXB and
            // "35" selects PRO_TAXP. Any other result, including empty, gets a failed result with
            // a localized message.
            if (TaxcLicenseDefineService.getV3LicenseByAppid(code, 3, 0).equals("37")) {
                return LicenseServiceEnum.getBosLicenseService().checkPerformGroup("PRO_TAXM");
            } else if (TaxcLicenseDefineService.getV3LicenseByAppid(code, 3, 0).equals("34")) {
                return LicenseServiceEnum.getBosLicenseService().checkPerformGroup("PRO_TAXB");
            } else if (TaxcLicenseDefineService.getV3LicenseByAppid(code, 3, 0).equals("35")) {
                return LicenseServiceEnum.getBosLicenseService().checkPerformGroup("PRO_TAXP");
            } else {
                LicenseCheckResult s = new LicenseCheckResult();
                s.setHasLicense(false);
                String erro = ResManager.loadKDString("许可版本与应用不兼容，请联系管理员。", "TaxcLicensePurchaseService_1", "taxc-tctb-business");
                s.setMsg(erro);
                return s;
            }
        } else {
            // Versions in QUOTATIONMODE_ONE other than "3.0" are granted without asking the
            // license service.
            LicenseCheckResult s = new LicenseCheckResult();
            s.setHasLicense(true);
            return s;
        }

    }

    /**
     * 新报价取总的许可
     */
    protected LicenseCheckResult getLicenseCheckResult(String code) {
        // Without the overall TAXB group, the platform's failing result is returned as is. With
        // it, the app id is resolved from code, first upper-cased and then as given. A blank code
        // leaves the id empty before the module check.
        LicenseCheckResult s = LicenseServiceEnum.getBosLicenseService().checkPerformGroup("TAXB");
        if (s.getHasLicense()) {
            LOGGER.info("taxc-ProductVersion-code:" + code);
            String appid = "";
            if (StringUtils.isNotBlank(code)) {
                appid = BizAppServiceHelp.getAppIdByAppNumber(code.toUpperCase());
                LOGGER.info("taxc-ProductVersion-code1:" + appid);
                if (null == appid || "".equals(appid)) {
                    appid = BizAppServiceHelp.getAppIdByAppNumber(code);
                }
                LOGGER.info("taxc-ProductVersion-code2:" + appid);
            }
            return LicenseServiceEnum.getBosLicenseService().checkLicenseModules(appid);
        } else {
            return s;
        }
    }

    @Override
    public Map<String, String> getProductInfo() {
        // Makes the same mode and product choice as getVersion but returns the whole product map.
        // There is no platform-version fallback: no match, or a mode other than 2, 3 or 4, gives
        // null.
        int modetype = 3;
        try {
            modetype = LicenseServiceEnum.getBosLicenseService().getModeType();
        } catch (Exception e) {
            LOGGER.error(" LicenseServiceEnum.getBosLicenseService().getModeType():" + e);
        }
        String ver = LicenseServiceEnum.getBosLicenseService().getProductVersion();
        LOGGER.info("taxc-ProductVersion-:" + modetype + ";ver:" + ver);
        if (modetype == 4 || modetype == 2) {
            return LicenseServiceEnum.getBosLicenseService().getProductInfos().stream().peek(getMapConsumer())
                    .filter(s -> s.get("softwarename").contains(ResManager.loadKDString("星空", "LicenseGroupUtil_0", "taxc-tctb-common"))).findFirst()
                    .orElse(null);
        } else if (modetype == 3) {
            List<String> xhProIds = Lists.newArrayList("1I6CUBKTC4GZ", "1I6CUBKTC4GY");
            Map<String, String> productInfo = LicenseServiceEnum.getBosLicenseService().getProductInfos().stream()
                    .peek(getMapConsumer())
                    .filter(s -> s.get("prodid")!=null && xhProIds.contains(s.get("prodid")))
                    .findFirst()
                    .orElse(null);
            // The name match runs only when no product carries one of the listed ids.
            if (productInfo != null) {
                return productInfo;
            } else {
                return LicenseServiceEnum.getBosLicenseService().getProductInfos().stream().peek(getMapConsumer())
                        .filter(s -> s.get("softwarename").contains(ResManager.loadKDString("星瀚", "LicenseGroupUtil_1", "taxc-tctb-common"))).findFirst()
                        .orElse(null);
            }
        }
        return null;
    }

    @Override
    public int getModelType() {
        int modetype = 3;
        try {
            // Falls back to 3 when the mode lookup throws, the same as getVersion.
            modetype = LicenseServiceEnum.getBosLicenseService().getModeType();
        } catch (Exception e) {
            LOGGER.error(" LicenseServiceEnum.getBosLicenseService().getModeType():" + e);
        }
        if (modetype == 4 || modetype == 2)
            //2 与 4 统一按 4 处理
            return 4;
        return modetype;
    }

    @Override
    public int getLicType() {
        // Always 0, the same license type that checkTAXBPerformGroup passes as a literal.
        return 0;
    }

}
