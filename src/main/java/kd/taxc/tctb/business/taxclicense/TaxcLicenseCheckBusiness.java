/*
 * Answers tax-cloud license questions by reading the platform license version from
 * LicenseGroupUtil and sending each request to the matching feature check, license group or
 * service call. Feature checks return a LicenseCheckResult. Organisation checks go to
 * TaxcLicenseCheckService, either singly or in batches of at most 500, and take a separate 3.0
 * path when the version starts with none of 4.0, 5.0 or 6.0. Assignment rows in the
 * tctb_license_from entity are queried for organisation ids by group and status, and for the used
 * count in the summary. Every method is static and keeps no state of its own.
 */
package kd.taxc.tctb.business.taxclicense;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.license.LicenseCheckQueryDto;
import kd.taxc.bdtaxr.common.dto.license.LicenseCheckResultDto;
import kd.taxc.bdtaxr.common.dto.license.LicenseDtoHelper;
import kd.taxc.common.constant.LicenseCheckConstant;
import kd.taxc.license.LicenseGroupUtil;

/**
 * 使用许可校验
 */
@Deprecated
public class TaxcLicenseCheckBusiness {

    /**
     * Matches appid case-insensitively against five feature license ids. A feature is checked only
     * when the platform version offers it; otherwise the method builds a failed result with a
     * localized purchase prompt. Any other appid goes to the TAXB group check. Versions are
     * compared here by exact equality, so a value such as "6.0.1" counts as unsupported, while the
     * other methods match by prefix.
     */
    public static LicenseCheckResult checkTxftPerformGroup(String appid) {
        LicenseCheckResult licenseCheckResult = null;
        if (StringUtils.equalsIgnoreCase(appid, LicenseCheckConstant.getTCDRSLicenseByMk())) {
            if ("4.0".equals(LicenseGroupUtil.getVersion()) || "5.0".equals(LicenseGroupUtil.getVersion()) || "6.0".equals(LicenseGroupUtil.getVersion())) {
                licenseCheckResult = LicenseGroupUtil.checkTxftPerformGroup();
            } else {
                licenseCheckResult = new LicenseCheckResult(Boolean.FALSE, ResManager.loadKDString("请购买计税底稿服务特性许可", "TaxcLicenseCheckBusiness_0", "taxc-tctb-business", new Object[0]));
            }
        } else if (StringUtils.equalsIgnoreCase(appid, LicenseCheckConstant.getTSDCSLicenseByMk())) {
            if ("5.0".equals(LicenseGroupUtil.getVersion()) || "6.0".equals(LicenseGroupUtil.getVersion())) {
                licenseCheckResult = LicenseGroupUtil.checkTxcdPerformGroup();
            } else {
                licenseCheckResult = new LicenseCheckResult(Boolean.FALSE, ResManager.loadKDString("请购买税企直连特性许可", "TaxcLicenseCheckBusiness_1", "taxc-tctb-business", new Object[0]));
            }
        } else if (StringUtils.equalsIgnoreCase(appid, LicenseCheckConstant.getQHZDSYLicenseByMk())) {
            if ("6.0".equals(LicenseGroupUtil.getVersion())) {
                licenseCheckResult = LicenseGroupUtil.checkQHZDSYPerformGroup();
            } else {
                licenseCheckResult = new LicenseCheckResult(Boolean.FALSE, ResManager.loadKDString("请购买千户及重点税源特性许可。", "TaxcLicenseCheckBusiness_2", "taxc-tctb-business", new Object[0]));
            }
        } else if (StringUtils.equalsIgnoreCase(appid, LicenseCheckConstant.getTCTSALicenseByMk())) {
            if ("6.0".equals(LicenseGroupUtil.getVersion())) {
                licenseCheckResult = LicenseGroupUtil.checkTCTSAPerformGroup();
            } else {
                // Before 6.0 this feature is checked like an ordinary app through the TAXB group,
                // instead of being refused as the other features are.
                licenseCheckResult = LicenseGroupUtil.checkTAXBPerformGroup(appid);
            }
        } else if (StringUtils.equalsIgnoreCase(appid, LicenseCheckConstant.getTAMLicenseByMk())) {
            if ("6.0".equals(LicenseGroupUtil.getVersion())) {
                licenseCheckResult = LicenseGroupUtil.checkTamPerformGroup();
            } else {
                licenseCheckResult = new LicenseCheckResult(Boolean.FALSE, ResManager.loadKDString("请购买报税工作台特性许可。", "TaxcLicenseCheckBusiness_3", "taxc-tctb-business", new Object[0]));
            }
        } else {
            licenseCheckResult = LicenseGroupUtil.checkTAXBPerformGroup(appid);
        }

        return licenseCheckResult;
    }

    /**
     * Returns the ids of organisations whose tctb_license_from rows have the given status and
     * belong to the group mapped from appid for the current version. No query is made, and the
     * list is empty, when the version is unrecognised or the mapping yields an empty string.
     */
    public static List<Long> getOrgByAppId(String appid, String licensestatus) {
        QFilter qFilter = new QFilter("licensestatus", "=", licensestatus);
        QFilter groupQf = null;
        String group = "";
        if (LicenseGroupUtil.getVersion().startsWith("6.0")) {
            group = LicenseCheckConstant.getV6LicenseByAppid(appid);
        } else if (LicenseGroupUtil.getVersion().startsWith("5.0")) {
            group = LicenseCheckConstant.getV5LicenseByAppid(appid);
        } else if (LicenseGroupUtil.getVersion().startsWith("4.0")) {
            group = LicenseCheckConstant.getV4LicenseByAppid(appid);
        }
        // A separate test rather than another else branch; the prefixes exclude each other, so at
        // most one assignment to group takes effect.
        if (LicenseGroupUtil.getVersion().startsWith("3.0")) {
            group = LicenseCheckConstant.getV3LicenseByAppid(appid);
        }

        if (!"".equals(group)) {
            // The mapped group must be decimal text, since Long.valueOf throws
            // NumberFormatException otherwise.
            groupQf = new QFilter("group", "=", Long.valueOf(group));
        }

        List<Long> orgids = new ArrayList<>();
        if (null != groupQf) {
            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("tctb_license_from", "orgid", new QFilter[]{qFilter, groupQf});
            orgids = dynamicObjects.stream().map(v -> v.getLong("orgid")).collect(Collectors.toList());
        }
        return orgids;
    }

    /**
     * Checks one query against the license group mapped from appid for the current version. Any
     * version not starting with 4.0, 5.0 or 6.0 is handled by the 3.0 check with the fixed values
     * "3.0", 3 and 0, not the version reported.
     */
    public static LicenseCheckResultDto check(LicenseCheckQueryDto queryDto, String appid) {
        // 6.0的许可校验
        if (LicenseGroupUtil.getVersion().startsWith("6.0")) {
            String group = LicenseCheckConstant.getV6LicenseByAppid(appid);
            return TaxcLicenseCheckService.check(queryDto, appid, LicenseGroupUtil.getVersion(), group);
        } else if (LicenseGroupUtil.getVersion().startsWith("5.0")) {
            String group = LicenseCheckConstant.getV5LicenseByAppid(appid);
            return TaxcLicenseCheckService.check(queryDto, appid, LicenseGroupUtil.getVersion(), group);
        } else if (LicenseGroupUtil.getVersion().startsWith("4.0")) {
            String group = LicenseCheckConstant.getV4LicenseByAppid(appid);
            return TaxcLicenseCheckService.check(queryDto, appid, LicenseGroupUtil.getVersion(), group);
        } else {
            return TaxcLicenseCheckService.check3(queryDto, appid, "3.0", 3, 0);
        }
    }

    /**
     * 批量校验，每批500条
     */
    public static List<LicenseCheckResultDto> checkBatch(List<LicenseCheckQueryDto> queryDtos, String appid) {
        // 参数为空时返回初始化结果
        if (queryDtos == null || queryDtos.size() == 0) {
            // Null or empty input never reaches the service; the helper builds the initial result
            // from the input with the flag false.
            return LicenseDtoHelper.initResultByQueryDto(queryDtos, false);
        }
        List<LicenseCheckResultDto> result = new ArrayList<>(10);
        // Lists.partition returns consecutive views of the input. For example, 1200 queries give
        // batches of 500, 500 and 200, which are checked one after another, and their results are
        // appended in batch order.
        List<List<LicenseCheckQueryDto>> partition = Lists.partition(queryDtos, 500);
        partition.forEach(partitionDtos -> {
            List<LicenseCheckResultDto> licenseCheckResultDtos = checkLicenseBatch(partitionDtos, appid);
            result.addAll(licenseCheckResultDtos);
        });
        return result;
    }

    /**
     * 批量校验许可
     */
    private static List<LicenseCheckResultDto> checkLicenseBatch(List<LicenseCheckQueryDto> queryDtos, String appid) {
        // 6.0的许可校验
        if (LicenseGroupUtil.getVersion().startsWith("6.0")) {
            // Same version dispatch as check, applied to one batch of at most 500 queries; the
            // version is read again for each batch.
            String group = LicenseCheckConstant.getV6LicenseByAppid(appid);
            return TaxcLicenseCheckService.checkBatch(queryDtos, appid, LicenseGroupUtil.getVersion(), group);
        } else if (LicenseGroupUtil.getVersion().startsWith("5.0")) {
            String group = LicenseCheckConstant.getV5LicenseByAppid(appid);
            return TaxcLicenseCheckService.checkBatch(queryDtos, appid, LicenseGroupUtil.getVersion(), group);
        } else if (LicenseGroupUtil.getVersion().startsWith("4.0")) {
            String group = LicenseCheckConstant.getV4LicenseByAppid(appid);
            return TaxcLicenseCheckService.checkBatch(queryDtos, appid, LicenseGroupUtil.getVersion(), group);
        } else {
            return TaxcLicenseCheckService.check3Batch(queryDtos, appid, "3.0", 3, 0);
        }
    }


    /**
     * 许可信息
     *
     * @return key：pro 许可总数及已使用数，
     * advance 各特性许可是否具备（1是，0否）
     */
    public static Map<String, Object> getTaxcLicenseInfo() {
        Map<String, Integer> pro = new HashMap<>(4);

        // The group id "38" is used both for the purchased total and for the assignment query
        // below, so the two numbers describe the same group.
        int total = LicenseGroupUtil.getTotalNumber("38");
        // 已被指派的总数
        DynamicObjectCollection assignedCount = QueryServiceHelper.query("tctb_license_from",
                "id,unifiedsocialcode",
                new QFilter[]{new QFilter("group", "=", Integer.parseInt("38")),
                        new QFilter("licensestatus", "=", "B"),
                        new QFilter("ver", "=", LicenseGroupUtil.getVersion())});
        // The used count is the number of rows in that group with status B for the current
        // version.
        int used = assignedCount.size();
        pro.put("total", total);
        pro.put("used", used);

        Map<String, Integer> advance = new HashMap<>(8);
        // Each flag is 1 when its group check reports a license and 0 otherwise, with none of the
        // version gating that checkTxftPerformGroup applies.
        int txft = LicenseGroupUtil.checkTxftPerformGroup().getHasLicense() ? 1 : 0;
        int txcd = LicenseGroupUtil.checkTxcdPerformGroup().getHasLicense() ? 1 : 0;
        int qhzdsy = LicenseGroupUtil.checkQHZDSYPerformGroup().getHasLicense() ? 1 : 0;
        int tctsa = LicenseGroupUtil.checkTCTSAPerformGroup().getHasLicense() ? 1 : 0;
        int tam = LicenseGroupUtil.checkTamPerformGroup().getHasLicense() ? 1 : 0;
        advance.put("txft", txft);
        advance.put("txcd", txcd);
        advance.put("qhzdsy", qhzdsy);
        advance.put("tctsa", tctsa);
        advance.put("tam", tam);

        Map<String, Object> licenseInfo = new HashMap<>(4);
        licenseInfo.put("pro", pro);
        licenseInfo.put("advance", advance);

        return licenseInfo;
    }
}
