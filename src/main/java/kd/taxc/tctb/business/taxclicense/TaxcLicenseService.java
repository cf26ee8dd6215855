/*
 * Reads tax license records and runs the checks made before a license apply or cancel request. The
 * checks are: no request is already in progress, every selected license has a tax number for its
 * organization and tax system, and enough purchased licenses remain in the group. Record loading
 * is mostly handed to TaxcLicenseDao. The group total comes from TaxcLicensePurchaseService, and
 * the used count is the number of license records stored in the group. Each check returns an empty
 * Optional when it passes and a localized message when it fails, so callers can stop at the first
 * message that is present.
 */
package kd.taxc.tctb.business.taxclicense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;
import kd.taxc.common.util.StringUtil;

public class TaxcLicenseService {
    /**
     * @param orgIds
     * @return DynamicObject[]
     */
    public static DynamicObject[] queryTaxcLicenseByOrgIds(List<Long> orgIds) {
        //根据组织查询授权信息
        return BusinessDataServiceHelper.load(
                "tctb_license_from",
                "id,unifiedsocialcode,activeuserid,canceluserid,activedate,canceldate,password,group,licensestatus,orgid,ver,taxsys",
                new QFilter[]{new QFilter("orgid", "in", orgIds)}
        );
    }


    /**
     * 根据id批量查询授权信息
     *
     * @param ids
     * @return
     */
    public static DynamicObject[] queryTaxLicenseByIds(List<Long> ids) {
        // Loads the same field list as the query by organization, so records from either path can
        // be read with the same property names.
        return TaxcLicenseDao.queryTaxLicenseByIds(ids,
                "id,unifiedsocialcode,activeuserid,canceluserid,activedate,canceldate,password,group,licensestatus,orgid,ver,taxsys", null);
    }

    /**
     * @param groupid
     * @return DynamicObject
     */
    public static DynamicObject queryTaxLicenseGroupById(Long groupid) {

        return TaxcLicenseDao.queryTaxLicenseGroupById(groupid);
    }


    /**
     * 检查是否存在在途的申请单据
     *
     * @param licenseIds
     * @return 存在在途的申请时返回错误信息
     */
    public static Optional<String> checkOnTheWay(List<Long> licenseIds) {
        // A single true from the DAO check gives the duplicate-apply message for the whole
        // selection, not only for the affected licenses.
        if (TaxcLicenseApplyDao.checkOnTheWayLicenseApply(licenseIds)) {
            return Optional.of(ResManager.loadKDString("所勾选的数据中包含了正在申请中的数据，请勿重复申请。", "TaxcLicenseBusiness_0", "taxc-tctb-business"));
        }

        return Optional.empty();
    }

    /**
     * 授权申请中，检查所有的数据，是否都包含税号，都包含的话返回空,如果有一个不包含，返回错误信息
     *
     * @param coll
     * @return 错误信息
     */
    public static Optional<String> checkUnifiedsocialcode(DynamicObject[] coll) {

        List<Long> orgIds = new ArrayList<>(10);
        // Set when a record has no organization. The loop stops at the first such record, because
        // one is enough to fail the check.
        boolean involidOrg = false;
        for (DynamicObject obj : coll) {
            if (obj.getDynamicObject("orgid") == null) {
                involidOrg = true;
                break;
            }
            orgIds.add(obj.getDynamicObject("orgid").getLong("id"));
        }
        if (involidOrg)
            return Optional.of(ResManager.loadKDString("所选择的数据中，“税号”不能为空。请先在“税务组织信息”中补全信息。", "TaxcLicenseCheck_1", "taxc-tctb-business"));

        // Loads the tax organizations for the collected ids with no tax system filter. Their entry
        // rows are then indexed as organization id to tax system id to tax number.
        TaxResult<List<DynamicObject>> taxResult = TaxcOrgDataServiceHelper.queryTaxcOrgByOrgIdsAndTaxationsysId(orgIds, null, true);
        if (taxResult.isSuccess()) {
            List<DynamicObject> orgs = taxResult.getData();
            if (orgs == null || orgs.size() <= 0) {
                return Optional.of(ResManager.loadKDString("所选择的数据中，“税号”不能为空。请先在“税务组织信息”中补全信息。", "TaxcLicenseCheck_1", "taxc-tctb-business"));
            }
            // A later entry row for the same organization and tax system overwrites an earlier one
            // in this map.
            Map<Long, Map<Long, String>> orgTaxsysWithNsrsbh = new HashMap<>(8);
            for (DynamicObject orgDyn : orgs) {
                DynamicObjectCollection taxsysEntry = orgDyn.getDynamicObjectCollection("entryentity");
                Long orgId = orgDyn.getLong("id");
                for (DynamicObject taxsysEntryDyn : taxsysEntry) {
                    Long taxsysId = taxsysEntryDyn.getLong("entry_taxationsys.id");
                    String nsrsbh = taxsysEntryDyn.getString("entry_unifiedsocialcode");
                    Map<Long, String> taxsysWithNsrsbh = orgTaxsysWithNsrsbh.computeIfAbsent(orgId, k -> new HashMap<>(8));
                    taxsysWithNsrsbh.put(taxsysId, nsrsbh);
                }
            }
            // Each license must find a non-empty tax number under its own organization and tax
            // system pair. For example, a license for org 1 and tax system 5 fails if org 1 only
            // has a number for tax system 6.
            for (DynamicObject licenseDyn : coll) {
                Long orgid = licenseDyn.getLong("orgid.id");
                Long taxsysId = licenseDyn.getLong("taxsys.id");
                // An organization missing from the query result falls back to an empty map, so the
                // lookup gives null and the empty check below catches it.
                String nsrsbh = orgTaxsysWithNsrsbh.getOrDefault(orgid, new HashMap<>(0)).get(taxsysId);
                if (StringUtil.isEmpty(nsrsbh)) {
                    return Optional.of(ResManager.loadKDString("所选择的数据中，“税号”不能为空。请先在“税务组织信息”中补全信息。", "TaxcLicenseCheck_1", "taxc-tctb-business"));
                }
            }
        } else {
            // When the organization query fails, its own message is passed back instead of the tax
            // number message.
            return Optional.of(taxResult.getMessage());
        }

        return Optional.empty();

    }


    /**
     * 根据已消耗的许可数量和本次使用的数量，检测授权数量是否足够
     *
     * @param groupId    授权组
     * @param applyCount 授权申请数量
     * @param cancelCount 授权注销数量
     * @return 检测结果
     */
    public static Optional<String> checkLicenseEnough(Long groupId, int applyCount, int cancelCount) {
        // A request that frees at least as many licenses as it takes cannot raise usage, so the
        // used count is not queried.
        if (applyCount <= cancelCount) {
            return Optional.empty();
        }
        // The used count is the number of license records stored under the group.
        int usedCount = getLicenseUsedCount(groupId);

        return checkLicenseEnough(groupId, applyCount, cancelCount, usedCount);
    }

    /**
     * 根据已消耗的许可数量和本次使用的数量，检测授权数量是否足够
     *
     * @param groupId     授权组
     * @param applyCount  授权申请数量
     * @param cancelCount 授权注销数量
     * @param usedCount 已使用数量
     * @return 检测结果
     */
    public static Optional<String> checkLicenseEnough(Long groupId, int applyCount, int cancelCount, int usedCount) {
        //查询授权总数量
        int totalCount = TaxcLicensePurchaseService.getTotalNumber(String.valueOf(groupId));

        // This value is only used in the message shown to the user.
        int remaining = totalCount - usedCount;

        // The net change is added to what is already used. For example, total 10, used 7, apply 5
        // and cancel 1 gives 4 + 7 = 11 > 10, so the message reports 3 available, 5 to apply and 1
        // to cancel.
        if ((applyCount - cancelCount) + usedCount > totalCount) {
            return Optional.of(String.format(ResManager.loadKDString("操作失败，您当前可用的许可数量不足以授权申请单中的税号。\r\n 可用许可数量%1$s个,申请授权的税号%2$s个，申请注销的税号%3$s个。", "TaxcLicenseBusiness_2", "taxc-tctb-business"), remaining, applyCount, cancelCount));
        }

        return Optional.empty();
    }


    /**
     * 查询许可已使用的数量
     *
     * @param groupIds
     * @return Map
     */
    public static Map<Long, Integer> getLicenseUsedCount(List<Long> groupIds) {
        Map<Long, Integer> licenseUsedMap = new HashMap<>(10);

        // A group with no license records is absent from the returned map rather than mapped to
        // zero, so callers need a default.
        DynamicObject[] coll = TaxcLicenseDao.queryTaxLicenseByGroupIds(groupIds);

        // Records are grouped by the id of their group reference, and each group's record count
        // becomes its used count.
        Map<Long, List<DynamicObject>> groupMap = Stream.of(coll).collect(Collectors.groupingBy(obj -> obj.getDynamicObject("group").getLong("id")));
        Long groupId = null;
        List<DynamicObject> licenses = null;
        for (Map.Entry<Long, List<DynamicObject>> entry : groupMap.entrySet()) {
            groupId = entry.getKey();
            licenses = entry.getValue();
            licenseUsedMap.put(groupId, licenses.size());
        }
        return licenseUsedMap;
    }

    /**
     * 查询许可已使用的数量
     *
     * @param groupid
     * @return int
     */
    public static int getLicenseUsedCount(Long groupid) {

        // The used count is the length of the array the DAO returns for the group.
        DynamicObject[] taxLicense = TaxcLicenseDao.queryTaxLicenseByGroupId(groupid);
        int count = taxLicense.length;
        return count;
    }

    /**
     * 根据授权组和许可状态查询授权信息
     *
     * @param groupid, licensestatus
     * @return DynamicObject[]
     */
    public static DynamicObject[] getLicenseOrgIdByGroupAndstatus(Long groupid, String licensestatus) {

        DynamicObject[] taxLicense = TaxcLicenseDao.getLicenseOrgIdByGroupAndstatus(groupid, licensestatus);
        return taxLicense;
    }

}
