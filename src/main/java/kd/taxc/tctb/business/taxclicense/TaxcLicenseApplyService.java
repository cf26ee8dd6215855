/*
 * Validates and applies tax license application bills. Each bill has entry rows linking an
 * organization, tax system, license group and license record to an apply status: "A" grants, and
 * any other value cancels. The check methods take bills before they are processed and return
 * optional localized error messages, either per bill id or as one result. They cover missing tax
 * numbers, other pending applications for the same license, and remaining license counts per group
 * or per tax system. After processing, syncUpdateTaxLicense rewrites the referenced license
 * records and syncUpdateTaxOrg sends the matching licence status to tax organizations through a
 * remote service.
 */
package kd.taxc.tctb.business.taxclicense;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;
import kd.taxc.common.util.StringUtil;
import kd.taxc.license.LicenseGroupUtil;

/**
 * @description: TaxcLicenseApply服务类
 */
public class TaxcLicenseApplyService {

    private static Log logger = LogFactory.getLog(TaxcLicenseApplyService.class);

    /**
     * Name of the entry collection, used both on application bills and on the tax organization
     * records returned by TaxcOrgDataServiceHelper.
     */
    private static final String ENTRY_ENTITY = "entryentity";

    /**
     * Resource project name passed to ResManager for every localized message built in this class.
     */
    private static final String TCTB_BUSINESS = "taxc-tctb-business";

    /**
     * 根据ids查询授权申请单数据
     *
     * @param ids 申请单id集合
     * @return 申请单数据
     */
    public static DynamicObject[] queryTaxLicenseApplyByIds(List<Long> ids) {
        // Loads full bills with the header and entry fields that the check and sync methods read,
        // newest bill number first.
        return TaxcLicenseApplyDao.queryTaxLicenseApplyByIds(ids, "id,billno,billstatus,creator,modifier,auditor,auditdate,modifytime,"
                + "createtime,entryentity,entryentity.seq,entryentity.org,entryentity.unifiedsocialcode,entryentity.group,"
                + "entryentity.applystatus,entryentity.entrymodifier,entryentity.entrymodifydate,entryentity.licenseid", "billno desc");
    }

    /**
     * 查询在途的授权申请单
     * @param licenseIds 许可ids
     */
    public static DynamicObject[] queryOnTheWayLicenseApply(List<Long> licenseIds) {
        // Loads the pending bills whose entries reference any of the given license ids, with the
        // same field list as above but no sort order.
        return TaxcLicenseApplyDao.queryOnTheWayLicenseApply(licenseIds, "id,billno,billstatus,creator,modifier,auditor,auditdate,modifytime,"
                + "createtime,entryentity,entryentity.seq,entryentity.org,entryentity.unifiedsocialcode,entryentity.group,"
                + "entryentity.applystatus,entryentity.entrymodifier,entryentity.entrymodifydate,entryentity.licenseid");
    }

    /**
     * Returns tax organizations keyed by id, restricted to the CHN tax system; if the query is
     * null or unsuccessful the map is simply empty, so callers must accept missing orgs.
     */
    public static Map<Long, DynamicObject> getOrgMap(List<Long> orgIds) {
        Map<Long, DynamicObject> orgMap = new HashMap<>(10);
        TaxResult<List<DynamicObject>> taxResult = TaxcOrgDataServiceHelper.queryTaxcOrgByOrgIdsAndTaxationsysId(orgIds,
                TaxationsysMappingEnum.CHN.getId(), true);
        if (taxResult != null && taxResult.isSuccess()) {
            List<DynamicObject> orgs = taxResult.getData();
            // Collectors.toMap throws on duplicate keys, so the service is expected to return each
            // organization id only once.
            orgMap = orgs.stream().collect(Collectors.toMap(k -> k.getLong("id"), v -> v));
        }
        return orgMap;
    }

    /**
     * 校验授权的组织是否有纳税人识别号
     *
     * @param colls 授权申请
     * @return 是否有纳税人识别号
     */
    public static Map<Long, Optional<String>> checkUnifiedsocialcode(List<DynamicObject> colls) {
        // Gathers the org id of every entry across all bills; an entry with no org reference would
        // fail here with a null pointer.
        List<Long> orgIds = colls.stream().flatMap(obj -> obj.getDynamicObjectCollection(TaxcLicenseApplyService.ENTRY_ENTITY).stream())
            .map(entry -> entry.getDynamicObject("org").getLong("id")).collect(Collectors.toList());
        Map<Long, Optional<String>> result = new HashMap<>(10);
        // Passing null as the tax system id asks for the organizations with all of their tax
        // system rows, since the match against each entry's own tax system happens below.
        TaxResult<List<DynamicObject>> taxResult = TaxcOrgDataServiceHelper.queryTaxcOrgByOrgIdsAndTaxationsysId(orgIds, null, true);
        List<DynamicObject> orgs = taxResult.getData();
        // If no organization comes back at all, every bill is marked with the missing tax number
        // message in the else branch.
        if (orgs != null && orgs.size() > 0) {
            // Nested map of org id to (tax system id to tax number), built so that each entry can
            // be checked with two lookups instead of scanning the org rows.
            Map<Long, Map<Long, String>> orgTaxsysWithNsrsbh = new HashMap<>(8);
            // 封装taxcorg对应的税收制度和纳税人识别号信息
            for (DynamicObject orgDyn : orgs) {
                DynamicObjectCollection taxsysEntry = orgDyn.getDynamicObjectCollection(TaxcLicenseApplyService.ENTRY_ENTITY);
                Long orgId = orgDyn.getLong("id");
                for (DynamicObject taxsysEntryDyn : taxsysEntry) {
                    Long taxsysId = taxsysEntryDyn.getLong("entry_taxationsys.id");
                    String nsrsbh = taxsysEntryDyn.getString("entry_unifiedsocialcode");
                    Map<Long, String> taxsysWithNsrsbh = orgTaxsysWithNsrsbh.computeIfAbsent(orgId, k -> new HashMap<>(8));
                    taxsysWithNsrsbh.put(taxsysId, nsrsbh);
                }

            }
            // 校验是否有纳税人识别号
            for (DynamicObject licenseApplyDyn : colls) {
                // A bill gets at most one message: the loop stops at its first entry whose org and
                // tax system pair has no tax number. Bills without such an entry are left out of
                // the result rather than mapped to an empty Optional.
                DynamicObjectCollection licenseEntry = licenseApplyDyn.getDynamicObjectCollection(TaxcLicenseApplyService.ENTRY_ENTITY);
                for (DynamicObject licenseEntryDyn : licenseEntry) {
                    Long orgId = licenseEntryDyn.getLong("org.id");
                    Long taxsysId = licenseEntryDyn.getLong("taxsys.id");
                    // A missing org falls back to an empty map, so an org absent from the query
                    // yields null and is reported just like a blank tax number.
                    String nsrsbh = orgTaxsysWithNsrsbh.getOrDefault(orgId, new HashMap<>(0)).get(taxsysId);
                    if (StringUtil.isEmpty(nsrsbh)) {
                        result.put(licenseApplyDyn.getLong("id"), Optional.of(ResManager.loadKDString("所选择的数据中，“税号”不能为空。请先在“税务组织信息”中补全信息。", "TaxcLicenseCheck_1", TaxcLicenseApplyService.TCTB_BUSINESS, new Object[]{})));
                        break;
                    }
                }
            }
        } else {
            for (DynamicObject obj : colls) {
                result.put(obj.getLong("id"), Optional.of(ResManager.loadKDString("所选择的数据中，“税号”不能为空。请先在“税务组织信息”中补全信息。", "TaxcLicenseCheck_1", TaxcLicenseApplyService.TCTB_BUSINESS, new Object[]{})));
            }
        }
        return result;
    }

    /**
     * 校验组织是否存在待授权数据以及存在其他未审核的数据
     *
     * @param colls 传入的数据集合
     * @return map 校验结果
     */
    public static Map<Long, Optional<String>> checkOnTheWay(List<DynamicObject> colls) {
        // 首先将参数数据按id组装为map，用于排除库中已传入的数据
        Map<Long, DynamicObject> map = colls.stream().collect(Collectors.toMap(k -> k.getLong("id"), v -> v));
        // Every referenced license id is queried, so pending bills already stored for those
        // licenses are pulled in alongside the bills being checked.
        List<Long> licenseIds = colls.stream().flatMap(obj -> obj.getDynamicObjectCollection(TaxcLicenseApplyService.ENTRY_ENTITY).stream())
            .map(entry -> entry.getLong("licenseid")).collect(Collectors.toList());
        DynamicObject[] dbColls = TaxcLicenseApplyService.queryOnTheWayLicenseApply(licenseIds);
        // Database bills whose id is already among the passed bills are dropped, so a bill is not
        // counted twice against itself.
        List<DynamicObject> uniqueDbColls = Stream.of(dbColls).filter(obj -> !map.containsKey(obj.getLong("id"))).collect(Collectors.toList());
        // Appends to the caller's list, so the argument must be mutable, and the caller sees the
        // extra database bills afterwards; the result also gets keys for them.
        colls.addAll(uniqueDbColls);
        // Groups all entries, passed and pending, by license id; a group with more than one entry
        // means the license is in two applications or twice in one.
        Map<Long, List<DynamicObject>> groupMap = colls.stream()
            .flatMap(obj -> obj.getDynamicObjectCollection(TaxcLicenseApplyService.ENTRY_ENTITY).stream()).collect(Collectors
                .groupingBy(obj -> obj.getLong("licenseid")));

        Map<Long, Optional<String>> result = new HashMap<>(10);
        // 遍历全部数据，校验是否存在其他申请
        DynamicObjectCollection entries = null;
        for (DynamicObject obj : colls) {
            entries = obj.getDynamicObjectCollection(TaxcLicenseApplyService.ENTRY_ENTITY);
            // Every bill starts with an empty Optional (passes) and is overwritten with the
            // message at its first entry whose license appears more than once.
            result.put(obj.getLong("id"), Optional.empty());
            for (DynamicObject entry : entries) {
                List<DynamicObject> values = groupMap.get(entry.getLong("licenseid"));
                if (values != null && values.size() > 1) {
                    result.put(obj.getLong("id"), Optional.of(ResManager.loadKDString("所勾选的数据中包含了正在申请中的数据，请勿重复申请。", "TaxcLicenseApplyBusiness_2", TaxcLicenseApplyService.TCTB_BUSINESS, new Object[]{})));
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 校验各许可分组剩余许可数量是否充足
     *
     * @param coll 传入的数据集合
     * @return 校验结果
     */
    public static Optional<String> checkLicenseEnough(DynamicObject[] coll) {
        Stream<DynamicObject> entryStream = Stream.of(coll)
            .flatMap(obj -> obj.getDynamicObjectCollection(TaxcLicenseApplyService.ENTRY_ENTITY).stream());
        // Entries are grouped by license group; an entry without a group fails here.
        Map<Long, List<DynamicObject>> groupMap = entryStream
            .collect(Collectors.groupingBy(obj -> obj.getDynamicObject("group").getLong("id")));
        List<Long> groupIds = new ArrayList<>(10);
        for (Entry<Long, List<DynamicObject>> entry : groupMap.entrySet()) {
            groupIds.add(entry.getKey());
        }

        // Current used count per group; a group missing from the returned map is treated as zero
        // used.
        Map<Long, Integer> licenseUsedMap = TaxcLicenseService.getLicenseUsedCount(groupIds);
        int applyCount, cancelCount, usedCount;
        Map<String, List<DynamicObject>> applyStatusMap = null;
        applyCount = 0;
        cancelCount = 0;
        Long groupId = null;
        usedCount = 0;

        for (Entry<Long, List<DynamicObject>> entry : groupMap.entrySet()) {
            groupId = entry.getKey();
            // Counts grants ("A") and cancellations ("B") within the group; these counts are exact
            // and case-sensitive, unlike the equalsIgnoreCase test in updateLicense.
            applyStatusMap = entry.getValue().stream().collect(Collectors.groupingBy(obj -> obj.getString("applystatus")));
            applyCount = applyStatusMap.getOrDefault("A", new ArrayList<>(1)).size();
            cancelCount = applyStatusMap.getOrDefault("B", new ArrayList<>(1)).size();
            usedCount = licenseUsedMap.getOrDefault(groupId, 0);
            // The first group that fails, in HashMap iteration order, ends the check with that
            // group's message; remaining groups are not examined.
            Optional<String> result = TaxcLicenseBusiness.checkLicenseEnough(groupId, applyCount, cancelCount, usedCount);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    /**
     * 校验税收制度许可剩余许可数量是否充足，包含全局套餐限制
     *
     * @param coll 传入的数据集合
     * @return 校验结果
     */
    public static Optional<String> checkLicenseEnoughIncludeGlobalSuite(DynamicObject[] coll) {
        List<DynamicObject> entryStream = Arrays.stream(coll)
                .flatMap(obj -> obj.getDynamicObjectCollection(TaxcLicenseApplyService.ENTRY_ENTITY).stream())
                .collect(Collectors.toList());
        Map<Long, List<DynamicObject>> taxSysMap = entryStream
                .stream()
                .collect(Collectors.groupingBy(obj -> obj.getDynamicObject("taxsys").getLong("id")));
        // Builds one count row per tax system id, read below through the keys
        // "unauthorized_purchased" and "unauthorized_free".
        Map<Long, Map<String, Integer>> taxLicMap = TaxcLicenseBusiness.createTaxcLicenseTable(Long.parseLong("38")
                , taxSysMap.keySet().stream().collect(Collectors.toList()));

        int applyCount, allUnauthorizedPurchasedTotal;
        Map<String, List<DynamicObject>> applyStatusMap = null;

        Map<String, List<DynamicObject>> groupMap = Stream.of(coll)
                .flatMap(obj -> obj.getDynamicObjectCollection(TaxcLicenseApplyService.ENTRY_ENTITY).stream())
                .collect(Collectors.groupingBy(entry -> entry.getString("applystatus")));
        // If any entry in any bill is a cancellation, the whole check is skipped and passes,
        // including the global suite limit.
        if (groupMap.containsKey("B")) {
            return Optional.empty();
        }

        // 优先判断全局套餐限制
        for (Entry<Long, List<DynamicObject>> entry : taxSysMap.entrySet()) {
            // The global suite limit is checked for every tax system before any count, and its
            // first failure is returned on its own.
            Optional<String> optional = TaxcLicenseBusiness.checkGlobalSuiteLimit(taxLicMap, entry.getKey());
            if (optional.isPresent()) {
                return optional;
            }
        }

        // 校验剩余购买税号许可数量
        boolean isFail = false;
        // The index only marks the first tax system visited; the remaining purchased total is
        // taken from that row alone and then shared as one pool by all tax systems.
        int index = 0;
        List<String> licenseUserList = new ArrayList<>();
        // Header of the failure message; one line per tax system is appended below, and the text
        // is returned only if some system failed.
        licenseUserList.add(ResManager.loadKDString("操作失败，您当前可用的许可数量不足以授权申请单中的税号。\r\n", "TaxcLicenseApplyService_0", TaxcLicenseApplyService.TCTB_BUSINESS, new Object[0]));
        allUnauthorizedPurchasedTotal = 0;
        for (Entry<Long, List<DynamicObject>> entry : taxSysMap.entrySet()) {
            boolean isFirst = index == 0;
            applyStatusMap = entry.getValue().stream().collect(Collectors.groupingBy(obj -> obj.getString("applystatus")));
            applyCount = applyStatusMap.getOrDefault("A", new ArrayList<>(1)).size();
            String taxSysName = entry.getValue().get(0).getDynamicObject("taxsys").getString("name");
            Map<String, Integer> row = taxLicMap.get(entry.getKey());
            if (isFirst) {
                // A tax system with no row in taxLicMap would fail here or at the comparison below
                // with a null pointer.
                allUnauthorizedPurchasedTotal = row.get("unauthorized_purchased");
                licenseUserList.add(String.format(ResManager.loadKDString("可授权的剩余购买税号许可总数：%1$s个。\r\n", "TaxcLicenseApplyService_1", TaxcLicenseApplyService.TCTB_BUSINESS, new Object[0]), row.get("unauthorized_purchased")));
            }
            index++;
            logger.info("checkLicenseEnoughIncludeGlobalSuite 税收制度:{}，apply申请授权税号：{}个，可授权的剩余购买税号许可：{}个", taxSysName, applyCount, allUnauthorizedPurchasedTotal);
            // A system fails when its grant count exceeds the pool still left plus its own free
            // count. Example: pool 10, free 3, apply 5 passes (5 ≤ 13) and takes 2, leaving 8; a
            // next system with free 0 and apply 9 fails (9 > 8).
            if (applyCount > allUnauthorizedPurchasedTotal + row.get("unauthorized_free")) {
                isFail = true;
            }
            // Purchased licenses taken by this system are its grants beyond its free count; they
            // are subtracted from the shared pool before the next system is checked.
            int userRemainPurchasedTax = applyCount - row.get("unauthorized_free");
            allUnauthorizedPurchasedTotal -= userRemainPurchasedTax;
            licenseUserList.add(String.format(ResManager.loadKDString("税收制度：%1$s，申请授权的税号%2$s个，本次授权将占用%3$s个购买税号许可。\r\n", "TaxcLicenseApplyService_2", TaxcLicenseApplyService.TCTB_BUSINESS, new Object[0]), taxSysName, applyCount, userRemainPurchasedTax));
        }
        // Every system is still listed even after one fails, so the message shows the full
        // breakdown.
        if (isFail) {
            return Optional.of(String.join("", licenseUserList));
        }
        return Optional.empty();
    }

    /**
     * 根据申请单同步更新税号许可
     *
     * @param objs 申请单数据集合
     */
    public static void syncUpdateTaxLicense(DynamicObject[] objs) {
        // Null or empty input does nothing.
        if (ObjectUtils.isEmpty((Object[]) objs)) {
            return;
        }
        List<Long> orgIds = new ArrayList<Long>(10);
        List<Long> licenseIds = new ArrayList<Long>(10);
        // First pass only collects ids so licenses and organizations can each be loaded with a
        // single query.
        Stream.of(objs).flatMap(obj -> obj.getDynamicObjectCollection(TaxcLicenseApplyService.ENTRY_ENTITY).stream()).forEach(entry -> {
            orgIds.add(entry.getDynamicObject("org").getLong("id"));
            licenseIds.add(entry.getLong("licenseid"));
        });

        DynamicObject[] taxLicenses = TaxcLicenseService.queryTaxLicenseByIds(licenseIds);
        // License ids are unique keys here; an entry whose license is not found gets null from
        // this map.
        Map<Long, DynamicObject> taxLicenseMap = Stream.of(taxLicenses).collect(Collectors.toMap(k -> k.getLong("id"), v -> v));
        Map<Long, DynamicObject> orgMap = TaxcLicenseApplyService.getOrgMap(orgIds);
        List<DynamicObject> saveList = new ArrayList<DynamicObject>(10);
        // Second pass updates each entry's license in memory; if two entries share a license, the
        // later entry's status wins because both update the same object.
        Stream.of(objs).flatMap(obj -> obj.getDynamicObjectCollection(TaxcLicenseApplyService.ENTRY_ENTITY).stream()).forEach(entry -> {
            DynamicObject taxLicense = taxLicenseMap.get(entry.getLong("licenseid"));
            DynamicObject org = orgMap.get(entry.getDynamicObject("org").getLong("id"));
            TaxcLicenseApplyService.updateLicense(taxLicense, entry, org);
            saveList.add(taxLicense);
        });

        // All licenses are saved in one batch after every entry has been applied.
        if (saveList.size() > 0) {
            SaveServiceHelper.save(saveList.toArray(new DynamicObject[saveList.size()]));
        }
    }

    /**
     * Sets a license to granted or cancelled from one entry; a null license or entry leaves it
     * untouched.
     */
    private static void updateLicense(DynamicObject taxLicense, DynamicObject entry, DynamicObject org) {
        if ((taxLicense == null) || (entry == null)) {
            return;
        }
        String applyStatus = entry.getString("applystatus");
        Long groupId = taxLicense.getDynamicObject("group").getLong("id");

        // Any status other than "A", in any case, is handled as a cancellation.
        if ("A".equalsIgnoreCase(applyStatus)) {
            taxLicense.set("licensestatus", "B");
            taxLicense.set("activeuserid", RequestContext.get().getCurrUserId());
            taxLicense.set("activedate", new Date());
            // The password is recomputed after the status and user fields are set, with the
            // license group id as the second argument; both branches do this.
            taxLicense.set("password", LicenseGroupUtil.password(taxLicense, String.valueOf(groupId)));
        } else {
            // The cancel user and date are written, and the active user and date are left as they
            // were.
            taxLicense.set("canceluserid", RequestContext.get().getCurrUserId());
            taxLicense.set("canceldate", new Date());

            taxLicense.set("licensestatus", "C");
            taxLicense.set("password", LicenseGroupUtil.password(taxLicense, String.valueOf(groupId)));
        }
    }

    /**
     * 根据申请单同步更新taxorg的licencestatus
     *
     * @param objs 申请单数据集合
     */
    public static void syncUpdateTaxOrg(DynamicObject[] objs) {
        if (ObjectUtils.isEmpty((Object[]) objs)) {
            return;
        }
        // Splits entry org ids by apply status so each status is sent in one remote call.
        Stream<DynamicObject> entryStream = Stream.of(objs).flatMap(obj -> obj.getDynamicObjectCollection(TaxcLicenseApplyService.ENTRY_ENTITY).stream());
        List<Long> applyOrgIds = new ArrayList<Long>(10);
        List<Long> cancelOrgIds = new ArrayList<Long>(10);
        entryStream.forEach(entry -> {
            // Same rule as updateLicense: "A" in any case maps organizations to "B", and every
            // other status maps them to "C".
            if ("A".equalsIgnoreCase(entry.getString("applystatus"))) {
                applyOrgIds.add(entry.getDynamicObject("org").getLong("id"));
            } else {
                cancelOrgIds.add(entry.getDynamicObject("org").getLong("id"));
            }
        });
        // Grants are sent before cancellations, so an org in both lists ends with whatever the
        // second call sets.
        if (applyOrgIds.size() > 0) {
            updateLicenceStatus(applyOrgIds, "B");
        }
        if (cancelOrgIds.size() > 0) {
            updateLicenceStatus(cancelOrgIds, "C");
        }
    }

    /**
     * Calls the bastax TaxOrgUpdateService in the bamp app through DispatchServiceHelper with the
     * org id list and status.
     */
    private static void updateLicenceStatus(List<Long> orgids, String status) {

        try {
            // Exceptions are logged and swallowed, so a failed grant update does not stop the
            // cancel update, and callers are never told that the update failed.
            DispatchServiceHelper.invokeBizService("bamp", "bastax", "TaxOrgUpdateService", "updateLicenceStatus", new Object[]{orgids, status});
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }
}
