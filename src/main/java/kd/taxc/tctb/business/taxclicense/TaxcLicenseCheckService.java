package kd.taxc.tctb.business.taxclicense;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.license.LicenseCheckQueryDto;
import kd.taxc.bdtaxr.common.dto.license.LicenseCheckResultDto;
import kd.taxc.bdtaxr.common.dto.license.LicenseDtoHelper;
import kd.taxc.common.util.StringUtil;
import kd.taxc.constant.TaxcLicenseConstant;

/**
 * 许可校验: an org has a licence in a taxation system when its licence row (tctb_license_from) of
 * the version's licence group is granted (B), and the licence service grants the product.
 */
public class TaxcLicenseCheckService {

    private static final String TCTB_LICENSE_FROM = "tctb_license_from";

    private static final String TCTB_BUSINESS = "taxc-tctb-business";

    public static LicenseCheckResultDto check(LicenseCheckQueryDto queryDto, String appid, String ver, String group) {
        return checkBatch(Collections.singletonList(queryDto), appid, ver, group).get(0);
    }

    /**
     * 3.0 takes the app's group from the three 3.0 groups.
     */
    public static LicenseCheckResultDto check3(LicenseCheckQueryDto queryDto, String appid, String ver, int modelType, int licType) {
        return check(queryDto, appid, ver, TaxcLicenseDefineService.getV3LicenseByAppid(appid, modelType, licType));
    }

    public static List<LicenseCheckResultDto> check3Batch(List<LicenseCheckQueryDto> queryDtos, String appid, String ver, int modelType, int licType) {
        return checkBatch(queryDtos, appid, ver, TaxcLicenseDefineService.getV3LicenseByAppid(appid, modelType, licType));
    }

    /**
     * One result per query, in order. An app without a group in the version has no licence; an org
     * and taxation system without a granted row has none; the rest get the licence service's answer.
     */
    public static List<LicenseCheckResultDto> checkBatch(List<LicenseCheckQueryDto> queryDtos, String appid, String ver, String group) {
        if (StringUtil.isEmpty(group)) {
            return LicenseDtoHelper.initResultByQueryDto(queryDtos, false,
                    ResManager.loadKDString("当前许可版本不包含此应用，请联系管理员。", "TaxcLicenseCheckService_0", TCTB_BUSINESS));
        }
        List<Long> orgIds = queryDtos.stream().map(LicenseCheckQueryDto::getOrgId).collect(Collectors.toList());
        QFilter filter = new QFilter("orgid", "in", orgIds).and("group", "=", Long.valueOf(group)).and("ver", "=", ver);
        Set<String> granted = queryGranted(filter);
        LicenseCheckResult productResult = null;
        List<LicenseCheckResultDto> results = new ArrayList<>(queryDtos.size());
        for (LicenseCheckQueryDto queryDto : queryDtos) {
            LicenseCheckResultDto result = LicenseDtoHelper.initResultByQueryDto(queryDto);
            if (granted.contains(queryDto.getOrgId() + "_" + queryDto.getTaxationSysId())) {
                // 组织已授权，产品许可由许可服务判定，每批只问一次
                if (productResult == null) {
                    productResult = TaxcLicensePurchaseService.checkTAXBPerformGroup(appid);
                }
                result.setHasLicense(productResult.getHasLicense());
                result.setMsg(productResult.getMsg());
            } else {
                result.setMsg(ResManager.loadKDString("组织在此税收制度下未获得许可授权，请先申请授权。", "TaxcLicenseCheckService_1", TCTB_BUSINESS));
            }
            results.add(result);
        }
        return results;
    }

    /**
     * 海外税务许可: the taxation system's overseas licence must be published (or in gray release)
     * for the tax category and operation, the org's licence row of the taxation system granted on
     * the reference date, and the product granted by the licence service.
     */
    public static LicenseCheckResultDto checkOverseaTaxLicense(Long taxOrgId, Long taxationSysId, Long taxCategoryId, String operateKey, Date refDate) {
        LicenseCheckResultDto result = LicenseDtoHelper.initResultByQueryDto(new LicenseCheckQueryDto(taxOrgId, taxationSysId));
        // 税种、功能为空的配置适用于全部税种、功能
        boolean released = TaxcLicenseDao.queryOverseasTaxLicenseByTaxationsys(taxationSysId).stream()
                .anyMatch(row -> (row.getLong("taxcategory") == 0L || Long.valueOf(row.getLong("taxcategory")).equals(taxCategoryId))
                        && (StringUtil.isEmpty(row.getString("functiontype")) || row.getString("functiontype").equals(operateKey)));
        if (!released) {
            result.setMsg(ResManager.loadKDString("此税收制度的海外税务许可尚未发布。", "TaxcLicenseCheckService_2", TCTB_BUSINESS));
            return result;
        }
        QFilter filter = new QFilter("orgid", "=", taxOrgId).and("group", "=", TaxcLicenseConstant.GROUP_TAXB)
                .and("ver", "=", TaxcLicensePurchaseService.getVersion()).and("activedate", "<=", refDate);
        if (!queryGranted(filter).contains(taxOrgId + "_" + taxationSysId)) {
            result.setMsg(ResManager.loadKDString("组织在此税收制度下未获得许可授权，请先申请授权。", "TaxcLicenseCheckService_1", TCTB_BUSINESS));
            return result;
        }
        LicenseCheckResult productResult = TaxcLicensePurchaseService.checkPurchaseGroup("TAXB");
        result.setHasLicense(productResult.getHasLicense());
        result.setMsg(productResult.getMsg());
        return result;
    }

    /**
     * "orgid_taxsys" of the granted (B) licence rows that meet the filter.
     */
    private static Set<String> queryGranted(QFilter filter) {
        filter.and("licensestatus", "=", "B");
        return QueryServiceHelper.query(TCTB_LICENSE_FROM, "orgid,taxsys", new QFilter[]{filter}).stream()
                .map((DynamicObject row) -> row.getLong("orgid") + "_" + row.getLong("taxsys")).collect(Collectors.toSet());
    }
}
