/*
 * Looks up tax provision plans, filters them, and compares them. Most query methods load plans
 * through ProvisionPlanDao and then pass them through filterPlanuse: (true, null) selects
 * provision plans and (null, true) selects declaration plans. The org-based queries work in three
 * steps. They load the share plans linked to the org, collect the plan ids from each share plan's
 * rule rows, and then load and filter those plans. matchDimension and matchDimensionShare run a
 * fixed sequence of checks and stop at the first failure. The field-key arrays and the enum-driven
 * flag methods hold the rules that drive the plan form.
 */
package kd.taxc.tctb.business.provision;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.bdtaxr.business.tctb.provision.ProvisionSharePlanService;
import kd.taxc.bdtaxr.common.utils.DynamicObjectUtils;
import kd.taxc.bdtaxr.common.utils.ObjectUtils;
import kd.taxc.common.util.DateUtils;
import kd.taxc.tctb.business.enums.provision.TaxPlanCfgEnum;
import kd.taxc.tctb.business.shareplan.ProvisionSharePlanBusiness;
import kd.taxc.tctb.business.shareplan.ProvisionSharePlanDao;

/**
 * 计提方案业务
 */
public class ProvisionPlanBusiness {
    // 多选属性去判断
    public static final String[] multiSelectKey = {"planuse", "provisiondimension", "booktype"};
    // 需要直接判断属性
    public static final String[] checkKey = {"taxsystem", "taxtype", "taxarea", "cycle", "isdimprovision"};
    /**
     * Compared with a direct match by matchDimensionShare. It is a subset of checkKey that leaves
     * out cycle and isdimprovision.
     */
    public static final String[] checkShareKey = {"taxsystem", "taxtype", "taxarea"};

    // 通过税务信息获取唯一的集团计提计划
    public static DynamicObject queryOneProvisionPlan(Long taxationsysId, Long categoryId, Long taxareaId) {
        // Returns the first plan left after the provision-use filter, in the order the DAO
        // returned them. The name says the plan is unique, but nothing here enforces it: extra
        // matches are ignored, and the method returns null when nothing passes.
        DynamicObject[] dyns = ProvisionPlanDao.loadPlanByTaxInfo(taxationsysId, categoryId, taxareaId);
        DynamicObject[] jdDyns = filterPlanuse(dyns, true, null);
        return jdDyns.length > 0 ? jdDyns[0] : null;
    }

    // 通过税务信息获取唯一的集团申报表计划
    public static DynamicObject queryOneTaxPlan(Long taxationsysId, Long categoryId, Long taxareaId) {
        DynamicObject[] dyns = ProvisionPlanDao.loadPlanByTaxInfo(taxationsysId, categoryId, taxareaId);
        // Works like queryOneProvisionPlan, except the filter flags are (null, true), so only
        // plans that pass the declaration-use check are kept.
        DynamicObject[] jdDyns = filterPlanuse(dyns, null, true);
        return jdDyns.length > 0 ? jdDyns[0] : null;
    }

    // 通过税务信息获取集团计提计划List
    public static DynamicObject[] queryProvisionPlan(Long taxationsysId, Long categoryId, Long taxareaId) {
        DynamicObject[] dyns = ProvisionPlanDao.loadPlanByTaxInfo(taxationsysId, categoryId, taxareaId);
        return filterPlanuse(dyns, true, null);
    }

    // 通过税务信息获取集团申报表计划List
    public static DynamicObject[] queryTaxPlan(Long taxationsysId, Long categoryId, Long taxareaId) {
        DynamicObject[] dyns = ProvisionPlanDao.loadPlanByTaxInfo(taxationsysId, categoryId, taxareaId);
        return filterPlanuse(dyns, null, true);
    }

    // 通过dyn Id获取计提Dyn对象集合
    public static DynamicObject[] queryPlanByIds(List<Long> ids) {
        // Loads by id with no filter on use, so provision and declaration plans both come back.
        // The two variants below load the same field list and then filter it.
        return ProvisionPlanDao.queryPlanByIds(ids,
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,taxsystem,taxtype,systemset,cycle,method,taxarea,booktype,isdimprovision,provisiondimension,businessdimension,startdate,enddate,planuse");
    }

    // 通过dyn Id获取计提Dyn对象集合
    public static DynamicObject[] queryProvisionPlanByIds(List<Long> ids) {
        DynamicObject[] dyns =
            ProvisionPlanDao.queryPlanByIds(ids,
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,taxsystem,taxtype,systemset,cycle,method,taxarea,booktype,isdimprovision,provisiondimension,businessdimension,startdate,enddate,planuse");
        return filterPlanuse(dyns, true, null);
    }

    // 通过dyn Id获取申报表Dyn对象集合
    public static DynamicObject[] queryTaxPlanByIds(List<Long> ids) {
        DynamicObject[] dyns =
            ProvisionPlanDao.queryPlanByIds(ids,
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,taxsystem,taxtype,systemset,cycle,method,taxarea,booktype,isdimprovision,provisiondimension,businessdimension,startdate,enddate,planuse");
        return filterPlanuse(dyns, null, true);
    }

    // 判断两个计提计划是否有时间重复
    public static boolean hasDateDuplicate(DynamicObject o1, DynamicObject o2) {
        Date beginTime = o1.getDate("startdate");
        Date endTime = o1.getDate("enddate");
        Date startDate = o2.getDate("startdate");
        Date endDate = o2.getDate("enddate");
        // Counts any overlap as a duplicate, including an overlap of a single day. It uses the
        // common-util DateUtils with the raw dates, unlike matchTimeCover, which first stretches
        // both ranges to whole days and uses the bdtaxr DateUtils.
        Date[] date = DateUtils.getIntersectionDate(beginTime, endTime, startDate, endDate);
        if (date != null && date.length > 0) {
            return true;
        }
        return false;
    }

    // 通过 税种 税目 税区域 id 获取计提方案对象集合
    public static DynamicObject[] queryProvisionPlanByDims(Set<Long> taxsystemIds, Set<Long> taxtypeIds,
        Set<Long> taxareaIds) {
        DynamicObject[] dyns =
            ProvisionPlanDao.queryPlanByDims(taxsystemIds, taxtypeIds, taxareaIds,
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,taxsystem,taxtype,systemset,cycle,method,taxarea,booktype,isdimprovision,provisiondimension,businessdimension,startdate,enddate,planuse");
        // Searches by sets of tax system, tax type and tax area ids, then keeps only plans that
        // pass the provision-use filter.
        return filterPlanuse(dyns, true, null);
    }

    // 通过 税种 税目 税区域 id 获取申报表方案对象集合
    public static DynamicObject[] queryTaxPlanByDims(Set<Long> taxsystemIds, Set<Long> taxtypeIds, Set<Long> taxareaIds) {
        DynamicObject[] dyns =
            ProvisionPlanDao.queryPlanByDims(taxsystemIds, taxtypeIds, taxareaIds,
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,taxsystem,taxtype,systemset,cycle,method,taxarea,booktype,isdimprovision,provisiondimension,businessdimension,startdate,enddate,planuse");
        return filterPlanuse(dyns, null, true);
    }

    /**
     * Appends one rule row to every loaded share plan for every loaded provision plan, then saves
     * all the share plans in one save operation and returns its result. Existing rules are not
     * checked, so a plan already listed is added again. The share-plan objects are changed in
     * memory before the save runs.
     */
    public static OperationResult specifiedSharing(List<Long> sharePlanIds, List<Long> planIds) {
        DynamicObject[] sharePlans = ProvisionSharePlanBusiness.querySharePlanByIds(sharePlanIds);
        DynamicObject[] plans = queryPlanByIds(planIds);
        Stream.of(sharePlans).forEach(sharePlan -> {
            DynamicObjectCollection ruleCollection = sharePlan.getDynamicObjectCollection("ruleentity");
            Stream.of(plans).forEach(o -> {
                DynamicObject dynamicObject = ruleCollection.addNew();
                // The row is already added at this point, so size minus one is its zero-based
                // position. Example: with two existing rows, addNew makes the size 3, and the new
                // row gets seq 2.
                dynamicObject.set("seq", ruleCollection.size() - 1);
                dynamicObject.set("rule", o);
            });
        });
        return OperationServiceHelper.executeOperate("save", "tctb_jtfa_shareplan", sharePlans, OperateOption.create());
    }

    // 获取可用税种
    public static Collection<String> getUsabaleTaxsys(String planuseCode) {
        List<TaxPlanCfgEnum> list = TaxPlanCfgEnum.getByPlanuse(planuseCode);
        // Collecting into a set merges configs that share a tax system code into one entry. The
        // returned collection has no defined order.
        Set<String> taxsysCodes = new HashSet<>(8);
        list.forEach(item -> taxsysCodes.add(item.getTaxsysCode()));
        return taxsysCodes;
    }

    // 获取可用税目
    public static Collection<String> getUsabaleTaxtype(String planuseCode, String taxsysCode) {
        // Same as getUsabaleTaxsys, but narrowed by both plan use and tax system code, and it
        // returns the distinct tax type codes.
        List<TaxPlanCfgEnum> list = TaxPlanCfgEnum.getByPlanuseAndTaxsys(planuseCode, taxsysCode);
        Set<String> taxtypeCodes = new HashSet<>(8);
        list.forEach(item -> taxtypeCodes.add(item.getTaxtypeCode()));
        return taxtypeCodes;
    }

    // 用于判断申报表分摊方案、集团计提计划的维度能否匹配
    public static boolean matchDimensionShare(DynamicObject dyn1, DynamicObject dyn2) {
        // 用途第一优先级，用途不匹配，直接返回false
        if (!DynamicObjectUtils.coverMultiSelectFiled(dyn1, dyn2, "planuse")) {
            // Plan use uses the "cover" comparison rather than the exact multi-select match that
            // matchDimension uses.
            return false;
        }

        // 如果未涉及到台账，不再考虑其他
        if ((ObjectUtils.isEmpty(dyn1.getString("booktype")) && ObjectUtils.isEmpty(dyn2.getString("booktype")))
            || DynamicObjectUtils.coverMultiSelectFiled(dyn1, dyn2, "booktype")) {
            // 其他属性只需匹配直接匹配
            for (String k : checkShareKey) {
                // 直接匹配
                if (!DynamicObjectUtils.matchFiled(dyn1, dyn2, k)) {
                    return false;
                }
            }

            // 判断时间是否有交集
            if (!matchTimeCover(dyn1, dyn2)) {
                return false;
            }
            return true;
        }

        // 计提维度 业务维度 业务实体 暂未自动校验

        return false;
    }

    // 判断两个计提计划的维度是否一致
    public static boolean matchDimension(DynamicObject dyn1, DynamicObject dyn2) {
        // 所有多选属性去判断是否一致
        for (String k : multiSelectKey) {
            // 直接匹配
            if (!DynamicObjectUtils.matchMultiSelectFiled(dyn1, dyn2, k)) {
                // Multi-select fields must match exactly. The loop returns at the first field that
                // differs, so the later checks are skipped.
                return false;
            }
        }
        // 其他属性只需匹配直接匹配
        for (String k : checkKey) {
            // 直接匹配
            if (!DynamicObjectUtils.matchFiled(dyn1, dyn2, k)) {
                return false;
            }
        }
        // 判断时间是否有交集
        if (!matchTimeCover(dyn1, dyn2)) {
            return false;
        }
        // 判断业务实体是否一致
        if (!matchBusinessEntry(dyn1, dyn2)) {
            return false;
        }
        return true;
    }

    /**
     * Compares the business-dimension entries as sets of base-data ids, so order and repeated
     * entries are ignored. Example: {1, 2} against {2, 1, 2} matches. Two empty entry lists also
     * match.
     */
    private static boolean matchBusinessEntry(DynamicObject provisionPlanDyn1, DynamicObject provisionPlanDyn2) {
        DynamicObjectCollection dyns1 = provisionPlanDyn1.getDynamicObjectCollection("businessdimension");
        Set<Long> orgMapIds1 =
            dyns1.stream().map(item -> item.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toSet());
        DynamicObjectCollection dyns2 = provisionPlanDyn2.getDynamicObjectCollection("businessdimension");
        Set<Long> orgMapIds2 =
            dyns2.stream().map(item -> item.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toSet());
        return orgMapIds1.equals(orgMapIds2);
    }

    private static boolean matchTimeCover(DynamicObject dyn1, DynamicObject dyn2) {
        // 时间有交集时验证校验
        Date s1 = dyn1.getDate("startdate");
        Date e1 = dyn1.getDate("enddate");
        // Stretches both ranges to whole days before testing, so plans that end and start on the
        // same calendar day still overlap. A null end date is left as null and passed on
        // unchanged.
        s1 = DateUtils.getDayFirst(s1);
        if (e1 != null) {
            e1 = DateUtils.getDayLast(e1);
        }

        Date s2 = dyn2.getDate("startdate");
        Date e2 = dyn2.getDate("enddate");
        s2 = DateUtils.getDayFirst(s2);
        if (e2 != null) {
            e2 = DateUtils.getDayLast(e2);
        }
        // Only a non-null result is tested here. This differs from hasDateDuplicate, which also
        // rejects an empty array.
        if (kd.taxc.bdtaxr.common.utils.date.DateUtils.getIntersectionDate(s1, e1, s2, e2) != null) {
            return true;
        }
        return false;
    }

    /**
     * 比较 计提计划是否匹配各种planuse
     */
    public static boolean checkPlanUseMulti(DynamicObject dyn, Boolean jt, Boolean js) {
        // Delegates straight to the shared service. Each flag is passed as given, including null.
        return ProvisionSharePlanService.checkPlanUseMulti(dyn, jt, js);
    }

    /**
     * 筛选计提计划，可根据用途来判断
     */
    private static DynamicObject[] filterPlanuse(DynamicObject[] dyns, Boolean jt, Boolean js) {
        // Keeps the input order and always returns a new array. An empty input gives an empty
        // array, and null is never returned.
        List<DynamicObject> list = new ArrayList<>(dyns.length);
        for (DynamicObject dyn : dyns) {
            if (checkPlanUseMulti(dyn, jt, js)) {
                list.add(dyn);
            }
        }
        return list.toArray(new DynamicObject[0]);
    }

    /**
     * 筛选计提计划，根据计提计划的税目来判断
     */
    private static DynamicObject[] filterTaxCategory(DynamicObject[] dyns, List<Long> taxTypeIds) {
        List<DynamicObject> list = new ArrayList<>(dyns.length);
        for (DynamicObject dyn : dyns) {
            // Boxed Long values are compared with equals through contains, so the method matches
            // on value, not on reference.
            Long taxType = dyn.getLong("taxtype");
            if (taxTypeIds.contains(taxType)) {
                list.add(dyn);
            }
        }
        return list.toArray(new DynamicObject[0]);
    }

    /**
     * 循环判断计提计划的维度是否匹配给定的维度
     * @param dyns 计提计划
     * @param orgDim 核算组织维度是否勾选
     * @param businessDim 业务维度是否勾选
     */
    private static DynamicObject[] filterTaxDimension(DynamicObject[] dyns, Boolean orgDim, Boolean businessDim) {
        List<DynamicObject> list = new ArrayList<>(dyns.length);
        for (DynamicObject dyn : dyns) {
            boolean orgMatch = true;
            boolean businessMatch = true;
            // A plan whose provisiondimension is null passes whatever flags are given. A null flag
            // leaves that side unconstrained. A true flag requires the substring and a false flag
            // forbids it. Example: orgDim true with the dimension "accountorg" passes; with the
            // dimension "businessdimension" it is dropped.
            String dim = dyn.getString("provisiondimension");
            if (dim != null) {
                if (orgDim != null) {
                    orgMatch = orgDim ? dim.contains("accountorg") : !dim.contains("accountorg");
                }
                if (businessDim != null) {
                    businessMatch = businessDim ? dim.contains("businessdimension") : !dim.contains("businessdimension");
                }
            }
            if (orgMatch && businessMatch) {
                list.add(dyn);
            }
        }
        return list.toArray(new DynamicObject[0]);
    }

    /**
     * 查询组织下合适的申报表计提计划
     * @param orgId 组织id
     * @param taxCategoryIds 税目id
     */
    public static List<DynamicObject> queryTaxPlanByOrgIdAndTaxcategorys(Long orgId, List<Long> taxCategoryIds) {
        // 获取组织对应所有方案
        List<Long> orgIds = new ArrayList<>(2);
        orgIds.add(orgId);
        // Loads the share plans assigned to this single org, including each rule row's referenced
        // plan, so the plan ids can be read from ruleentity.rule.
        DynamicObject[] shares = ProvisionSharePlanDao.querySharePlanByOrgIds(orgIds,
            "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,ruleentity,orgentity,ruleentity.seq,ruleentity.rule,ruleentity.rule.taxsystem,ruleentity.rule.taxtype,ruleentity.rule.number,ruleentity.rule.cycle,ruleentity.rule.taxarea,ruleentity.rule.booktype,ruleentity.rule.isdimprovision,ruleentity.rule.enable,ruleentity.rule.provisiondimension,ruleentity.rule.businessdimension,ruleentity.rule.businessdimension.fbasedataid.id,ruleentity.rule.startdate,ruleentity.rule.enddate,ruleentity.rule.planuse,orgentity.seq,orgentity.org");
        Set<Long> planIds = getPlanIdsFromShare(shares);

        // Loads the plans again with a field set that includes planuse, taxtype and
        // provisiondimension. The two filters below read planuse and taxtype, and
        // ifOrgHasOrgDimensionTaxPlan later reads provisionDimension.
        DynamicObject[] plans = ProvisionPlanDao.queryPlanByIds(planIds,
            "id,billno,billstatus,creator,modifier,auditor,auditdate,modifytime,createtime,entryentity,taxesentryentity,taxesentryentity.flexbizdims,taxesentryentity.taxitem,taxesentryentity.jtsj,taxesentryentity.taxplan,taxorg,accountorg,taxsystem,taxtype,provistonitem,startdate,enddate,entrydate,coins,total,isvoucher,entitytype,entitynumber,voucherno,accountsettype,sourcedrafttype,extend,entryentity.seq,taxarea,planuse,provisiondimension");
        // 筛选用途
        DynamicObject[] jsPlans = filterPlanuse(plans, null, true);
        // 筛选税目
        jsPlans = filterTaxCategory(jsPlans, taxCategoryIds);
        // Arrays.asList returns a fixed-size list backed by the array. Callers can replace
        // elements but cannot add or remove them.
        return Arrays.asList(jsPlans);
    }

    /**
     * 查询组织下合适的申报表计提计划
     * @param orgId 组织id
     * @param taxCategoryId 税目id
     */
    public static List<DynamicObject> queryTaxPlanByOrgIdAndTaxcategory(Long orgId, Long taxCategoryId) {
        List<Long> taxTypes = new ArrayList<>(2);
        taxTypes.add(taxCategoryId);
        // Wraps the single tax category id in a list so that the multi-category query can be
        // reused.
        return queryTaxPlanByOrgIdAndTaxcategorys(orgId, taxTypes);
    }

    /**
     * 判断给定组织下是否有合适的申报表计提计划
     * @param orgId 组织id
     * @param taxCategoryId 指定的税目
     */
    public static Boolean ifOrgHasOrgDimensionTaxPlan(Long orgId, Long taxCategoryId) {
        // Filters the org's declaration plans for this tax category. The result is true if at
        // least one plan has no provisiondimension or has a provisiondimension that contains
        // accountorg. The business dimension is not checked.
        List<DynamicObject> plans = queryTaxPlanByOrgIdAndTaxcategory(orgId, taxCategoryId);
        // 判断维度是否匹配
        return filterTaxDimension(plans.toArray(new DynamicObject[0]), true, null).length > 0;
    }

    /**
     * 查询多个组织下合适的申报表计提计划
     * @param orgIds 组织id
     * @param taxCategoryId 税目id
     */
    public static List<DynamicObject> queryTaxPlanByOrgIdsAndTaxcategory(List<Long> orgIds, Long taxCategoryId) {
        // The multi-org version of the single-org query. The plan ids from every org's share plans
        // are merged before loading.
        DynamicObject[] shares = ProvisionSharePlanDao.querySharePlanByOrgIds(orgIds,
            "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,ruleentity,orgentity,ruleentity.seq,ruleentity.rule,ruleentity.rule.taxsystem,ruleentity.rule.taxtype,ruleentity.rule.number,ruleentity.rule.cycle,ruleentity.rule.taxarea,ruleentity.rule.booktype,ruleentity.rule.isdimprovision,ruleentity.rule.enable,ruleentity.rule.provisiondimension,ruleentity.rule.businessdimension,ruleentity.rule.businessdimension.fbasedataid.id,ruleentity.rule.startdate,ruleentity.rule.enddate,ruleentity.rule.planuse,orgentity.seq,orgentity.org");
        Set<Long> planIds = getPlanIdsFromShare(shares);

        // This field list does not include provisiondimension. Only the use filter and the tax
        // type filter are applied to it here.
        DynamicObject[] plans = ProvisionPlanDao.queryPlanByIds(planIds,
            "id,billno,billstatus,creator,modifier,auditor,auditdate,modifytime,createtime,entryentity,taxesentryentity,taxesentryentity.flexbizdims,taxesentryentity.taxitem,taxesentryentity.jtsj,taxesentryentity.taxplan,taxorg,accountorg,taxsystem,taxtype,provistonitem,startdate,enddate,entrydate,coins,total,isvoucher,entitytype,entitynumber,voucherno,accountsettype,sourcedrafttype,extend,entryentity.seq,taxarea,planuse");
        // 筛选用途
        DynamicObject[] jsPlans = filterPlanuse(plans, null, true);
        // 筛选税目
        List<Long> taxCategoryIds = new ArrayList<>(2);
        taxCategoryIds.add(taxCategoryId);
        jsPlans = filterTaxCategory(jsPlans, taxCategoryIds);
        return Arrays.asList(jsPlans);
    }

    /**
     * Reads the id of each rule row's referenced plan. Returning a set merges rows that point to
     * the same plan.
     */
    private static Set<Long> getPlanIdsFromShare(DynamicObject share) {
        return share.getDynamicObjectCollection("ruleentity").stream()
            .map(dyn -> dyn.getDynamicObject("rule").getLong("id")).collect(Collectors.toSet());
    }

    private static Set<Long> getPlanIdsFromShare(DynamicObject[] shares) {
        Set<Long> planIds = new HashSet<>(8);
        for (DynamicObject share : shares) {
            // Merges the ids across all share plans. Example: two share plans that both reference
            // plan 5 add 5 only once. An empty array gives an empty set.
            planIds.addAll(getPlanIdsFromShare(share));
        }
        return planIds;
    }

    /**
     * Returns three display flags for the isdimprovision field, chosen by which list the config
     * appears in. JT configs in the first list get {true, true, false}. The listed JS and JTJS
     * configs get {true, false, true}. Null and any config not listed get all false.
     */
    public static boolean[] isdimprovisionCfg(TaxPlanCfgEnum cfgEnum) {
        if (cfgEnum == null) {
            return new boolean[] {false, false, false};
        }
        // 显示编辑值true
        TaxPlanCfgEnum[] showEditClose = {TaxPlanCfgEnum.JT_001_001, TaxPlanCfgEnum.JT_001_002, TaxPlanCfgEnum.JT_001_003, TaxPlanCfgEnum.JT_001_008,TaxPlanCfgEnum.JT_001_007,TaxPlanCfgEnum.JT_001_009,TaxPlanCfgEnum.JT_001_018,TaxPlanCfgEnum.JT_001_023,TaxPlanCfgEnum.JT_001_024,TaxPlanCfgEnum.JT_001_034,TaxPlanCfgEnum.JT_001_026};
        if (Arrays.asList(showEditClose).contains(cfgEnum)) {
            return new boolean[] {true, true, false};
        }
        // 显示不可编辑true
        TaxPlanCfgEnum[] showNoEditOpen = {TaxPlanCfgEnum.JS_001_001, TaxPlanCfgEnum.JS_001_002, TaxPlanCfgEnum.JS_001_003,TaxPlanCfgEnum.JS_001_007, TaxPlanCfgEnum.JS_001_009,TaxPlanCfgEnum.JS_001_011, TaxPlanCfgEnum.JTJS_001_001, TaxPlanCfgEnum.JTJS_001_002, TaxPlanCfgEnum.JTJS_001_003};
        if (Arrays.asList(showNoEditOpen).contains(cfgEnum)) {
            return new boolean[] {true, false, true};
        }
        return new boolean[] {false, false, false};
    }

    /**
     第一个值 是否可见
     第二个值是否能编辑
     */
    public static boolean[] cycleCfg(TaxPlanCfgEnum cfgEnum) {
        // A null config gives all false. The three listed JS configs also give all false, despite
        // the array's name. Every other config gives all true.
        if (cfgEnum == null) {
            return new boolean[] {false, false, false};
        }
        TaxPlanCfgEnum[] showEditClose = {TaxPlanCfgEnum.JS_001_007,TaxPlanCfgEnum.JS_001_009,TaxPlanCfgEnum.JS_001_011};
        if (Arrays.asList(showEditClose).contains(cfgEnum)) {
            return new boolean[] {false, false, false};
        }
        return new boolean[] {true, true, true};
    }

    // 比较两个元素返回那个字段不同
    public static String[] compareDiff(DynamicObject dyn1, DynamicObject dyn2) {
        List<String> diffFields = new ArrayList<>(10);
        // If both arguments are the same reference, the method returns an empty array at once
        // without comparing any fields.
        if (dyn1 == dyn2) {
            return diffFields.toArray(new String[0]);
        }
        // Maps each compared property path to the class passed to matchFieldProperty. Dates and
        // multi-select fields are passed as String, and the reference fields are compared through
        // their .id paths.
        Map<String, Class> propType = new HashMap<>(16);
        propType.put("id", Long.class);
        propType.put("number", String.class);

        propType.put("planuse", String.class);
        propType.put("taxsystem.id", Long.class);
        propType.put("taxtype.id", Long.class);
        propType.put("taxarea.id", Long.class);
        propType.put("cycle", String.class);
        propType.put("isdimprovision", String.class);
        propType.put("provisiondimension", String.class);
        propType.put("businessdimension", String.class);
        propType.put("booktype", String.class);
        propType.put("startdate", String.class);
        propType.put("enddate", String.class);

        // A HashMap has no fixed iteration order, so the order of the returned field names is not
        // defined.
        for (Map.Entry<String, Class> entry : propType.entrySet()) {
            String prop = entry.getKey();
            Class clazz = entry.getValue();
            // A property is added to the result when matchFieldProperty returns true for it.
            if (DynamicObjectUtils.matchFieldProperty(dyn1, dyn2, prop, clazz)) {
                diffFields.add(prop);
            }
        }
        return diffFields.toArray(new String[0]);

    }
}
