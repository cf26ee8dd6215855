/*
 * Single entry point for reading share plans. Each public method fetches plans through
 * ProvisionSharePlanDao with the same field list. Most methods then narrow the result with
 * ProvisionSharePlanService filters. Methods with Provision in the name add a plan-use filter
 * called with (true, null), while loadTaxSharePlanByOrgIdsAndCategoryId and the two-argument
 * querySharePlanByOrgIdsAndCategoryId call it with (null, true). The date-range methods build on
 * the load path and pass the plans, with the requested period, to
 * ProvisionSharePlanService.filter. The two-argument variant fixes category and taxation system
 * and uses the current time as both bounds.
 */
package kd.taxc.tctb.business.shareplan;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.taxc.bdtaxr.business.tctb.provision.ProvisionSharePlanService;
import kd.taxc.bdtaxr.common.constant.AccrualConstant;
import kd.taxc.bdtaxr.common.constant.BaseTaxCategory;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;

/**
 * @Description 分摊方案统一查询出口类
 */
public class ProvisionSharePlanBusiness {

    //===================根据id或规则ID查询=====================//
    /**
     * 根据ID查询全部分摊方案，包含停用和新版
     */
    public static DynamicObject[] querySharePlanByIds(List<Long> ids) {
        // Every DAO call in this class passes this same field list, so a field added to one copy
        // but not the others would make results differ between methods; this variant applies no
        // filter at all.
        return ProvisionSharePlanDao.querySharePlanByIds(ids, "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,ruleentity,orgentity,ruleentity.seq,ruleentity.rule,ruleentity.rule.taxsystem,ruleentity.rule.taxtype,ruleentity.rule.number,ruleentity.rule.cycle,ruleentity.rule.taxarea,ruleentity.rule.booktype,ruleentity.rule.isdimprovision,ruleentity.rule.enable,ruleentity.rule.provisiondimension,ruleentity.rule.businessdimension,ruleentity.rule.businessdimension.fbasedataid.id,ruleentity.rule.startdate,ruleentity.rule.enddate,ruleentity.rule.planuse,orgentity.seq,orgentity.org");
    }

    /**
     * 根据ID查询启用分摊方案，包含新版和旧版启用的方案
     */
    public static DynamicObject[] queryProvisionSharePlanByIds(List<Long> ids) {
        DynamicObject[] dyns = ProvisionSharePlanDao.querySharePlanByIds(ids, "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,ruleentity,orgentity,ruleentity.seq,ruleentity.rule,ruleentity.rule.taxsystem,ruleentity.rule.taxtype,ruleentity.rule.number,ruleentity.rule.cycle,ruleentity.rule.taxarea,ruleentity.rule.booktype,ruleentity.rule.isdimprovision,ruleentity.rule.enable,ruleentity.rule.provisiondimension,ruleentity.rule.businessdimension,ruleentity.rule.businessdimension.fbasedataid.id,ruleentity.rule.startdate,ruleentity.rule.enddate,ruleentity.rule.planuse,orgentity.seq,orgentity.org");
        // Same load as querySharePlanByIds, then narrowed by the array plan-use filter with
        // arguments (true, null).
        return filter(dyns,true, null);
    }

    /**
     * 根据id查询全部分摊方案，包含停用和新版
     */
    public static DynamicObject querySharePlanById(Long id) {
        // Returns the DAO's single-object load for this id with no filtering.
        return ProvisionSharePlanDao.querySharePlanById(id, "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,ruleentity,orgentity,ruleentity.seq,ruleentity.rule,ruleentity.rule.taxsystem,ruleentity.rule.taxtype,ruleentity.rule.number,ruleentity.rule.cycle,ruleentity.rule.taxarea,ruleentity.rule.booktype,ruleentity.rule.isdimprovision,ruleentity.rule.enable,ruleentity.rule.provisiondimension,ruleentity.rule.businessdimension,ruleentity.rule.businessdimension.fbasedataid.id,ruleentity.rule.startdate,ruleentity.rule.enddate,ruleentity.rule.planuse,orgentity.seq,orgentity.org");
    }

    /**
     * 根据id查询启用分摊方案，包含新版和旧版启用的方案
     */
    public static DynamicObject queryProvisionSharePlanById(Long id) {
        DynamicObject dyn = ProvisionSharePlanDao.querySharePlanById(id, "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,ruleentity,orgentity,ruleentity.seq,ruleentity.rule,ruleentity.rule.taxsystem,ruleentity.rule.taxtype,ruleentity.rule.number,ruleentity.rule.cycle,ruleentity.rule.taxarea,ruleentity.rule.booktype,ruleentity.rule.isdimprovision,ruleentity.rule.enable,ruleentity.rule.provisiondimension,ruleentity.rule.businessdimension,ruleentity.rule.businessdimension.fbasedataid.id,ruleentity.rule.startdate,ruleentity.rule.enddate,ruleentity.rule.planuse,orgentity.seq,orgentity.org");
        // Uses the single-object filter overload, so the caller gets one DynamicObject back rather
        // than an array.
        return filter(dyn, true, null);
    }

    /**
     * 根据规则ids查询启用分摊方案，包含新版和旧版启用的方案
     */
    public static DynamicObject[] queryProvisionSharePlanByRuleIds(List<Long> ruleIds) {
        // The DAO sorts nothing here, so the order of the filtered array is whatever the load
        // returns.
        DynamicObject[] dyns = ProvisionSharePlanDao.querySharePlanByRuleIds(ruleIds, "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,ruleentity,orgentity,ruleentity.seq,ruleentity.rule,ruleentity.rule.taxsystem,ruleentity.rule.taxtype,ruleentity.rule.number,ruleentity.rule.cycle,ruleentity.rule.taxarea,ruleentity.rule.booktype,ruleentity.rule.isdimprovision,ruleentity.rule.enable,ruleentity.rule.provisiondimension,ruleentity.rule.businessdimension,ruleentity.rule.businessdimension.fbasedataid.id,ruleentity.rule.startdate,ruleentity.rule.enddate,ruleentity.rule.planuse,orgentity.seq,orgentity.org");
        return filter(dyns, true, null);
    }

    /**
     * 根据组织ids查询全部启用分摊方案
     */
    public static DynamicObject[] queryProvisionSharePlanByOrgIds(List<Long> orgIds) {
        // Reuses querySharePlanByOrgIds so the filtered and unfiltered variants share one query
        // and field list.
        DynamicObject[] dyns = querySharePlanByOrgIds(orgIds);
        return filter(dyns, true, null);
    }

    /**
     * 根据组织ids查询分摊方案
     */
    public static DynamicObject[] querySharePlanByOrgIds(List<Long> orgIds) {
        // Returns the raw load for the given orgs with no plan-use or enable filter applied.
        return ProvisionSharePlanDao.querySharePlanByOrgIds(orgIds, "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,ruleentity,orgentity,ruleentity.seq,ruleentity.rule,ruleentity.rule.taxsystem,ruleentity.rule.taxtype,ruleentity.rule.number,ruleentity.rule.cycle,ruleentity.rule.taxarea,ruleentity.rule.booktype,ruleentity.rule.isdimprovision,ruleentity.rule.enable,ruleentity.rule.provisiondimension,ruleentity.rule.businessdimension,ruleentity.rule.businessdimension.fbasedataid.id,ruleentity.rule.startdate,ruleentity.rule.enddate,ruleentity.rule.planuse,orgentity.seq,orgentity.org");
    }

    /**
     * 根据组织ids,税种查询分摊方案，包含新版和旧版启用的方案，过滤掉使用
     */
    public static DynamicObjectCollection queryProvisionSharePlanByOrgIdsAndCategoryId(List<Long> orgIds, Long categoryId, Long taxationsysId) {
        DynamicObjectCollection dyns = querySharePlanByOrgIdsAndCategoryId(orgIds, categoryId, taxationsysId);
        // filterCollection returns nothing and dyns is returned afterwards, so this step only has
        // effect through changes the service makes to the collection itself.
        filterCollection(dyns, true, null);
        return dyns;
    }

    /**
     * 根据组织ids,税种id,征收方式id查询分摊方案，旧版分摊方案，新版启用分摊方案
     */
    public static DynamicObjectCollection querySharePlanByOrgIdsAndCategoryId(List<Long> orgIds, Long categoryId, Long taxationsysId) {
        DynamicObjectCollection dyns = ProvisionSharePlanDao.querySharePlanByOrgIdsAndCategoryId(orgIds, categoryId, taxationsysId, "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,ruleentity,orgentity,ruleentity.seq,ruleentity.rule,ruleentity.rule.taxsystem,ruleentity.rule.taxtype,ruleentity.rule.number,ruleentity.rule.cycle,ruleentity.rule.taxarea,ruleentity.rule.booktype,ruleentity.rule.isdimprovision,ruleentity.rule.enable,ruleentity.rule.provisiondimension,ruleentity.rule.businessdimension,ruleentity.rule.businessdimension.fbasedataid.id,ruleentity.rule.startdate,ruleentity.rule.enddate,ruleentity.rule.planuse,orgentity.seq,orgentity.org");
        // The enable filter for query results works on the collection returned by
        // QueryServiceHelper.query, and dyns is returned unchanged as an object afterwards.
        ProvisionSharePlanService.filterEnableCollectionByQuery(dyns, true);
        return dyns;
    }

    /**
     * 根据组织ids,税种id,征收方式id查询分摊方案，旧版税种分摊方案，新版启用分摊方案
     */
    public static DynamicObject[] loadProvisionSharePlanByOrgIdsAndCategoryId(List<Long> orgIds, Long categoryId, Long taxationsysId) {
        // Loads plans and applies the enable filter through loadSharePlanByOrgIdsAndCategoryId,
        // then applies the plan-use filter with (true, null).
        DynamicObject[] dyns = loadSharePlanByOrgIdsAndCategoryId(orgIds, categoryId, taxationsysId);
        return filter(dyns, true, null);
    }
    /**
     * 根据组织ids,税种id,征收方式id查询分摊方案，旧版税种分摊方案，新版启用分摊方案
     */
    public static DynamicObject[] loadTaxSharePlanByOrgIdsAndCategoryId(List<Long> orgIds, Long categoryId, Long taxationsysId) {
        DynamicObject[] dyns = loadSharePlanByOrgIdsAndCategoryId(orgIds, categoryId, taxationsysId);
        // Same load as loadProvisionSharePlanByOrgIdsAndCategoryId; the only difference is the
        // plan-use filter arguments, here (null, true) instead of (true, null).
        return filter(dyns, null, true);

    }

    /**
     * 根据组织ids,税种id,征收方式id查询分摊方案，旧版分摊方案，新版启用分摊方案
     */
    public static DynamicObject[] loadSharePlanByOrgIdsAndCategoryId(List<Long> orgIds, Long categoryId, Long taxationsysId) {
        DynamicObject[] dyns = ProvisionSharePlanDao.loadSharePlanByOrgIdsAndCategoryId(orgIds, categoryId, taxationsysId, "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,ruleentity,orgentity,ruleentity.seq,ruleentity.rule,ruleentity.rule.taxsystem,ruleentity.rule.taxtype,ruleentity.rule.number,ruleentity.rule.cycle,ruleentity.rule.taxarea,ruleentity.rule.booktype,ruleentity.rule.isdimprovision,ruleentity.rule.enable,ruleentity.rule.provisiondimension,ruleentity.rule.businessdimension,ruleentity.rule.businessdimension.fbasedataid.id,ruleentity.rule.startdate,ruleentity.rule.enddate,ruleentity.rule.planuse,orgentity.seq,orgentity.org");
        // Arrays.asList gives a fixed-size list view backed by dyns, so element changes made by
        // the enable filter show up in the returned array, but the array's length stays as loaded.
        ProvisionSharePlanService.filterEnableCollectionByLoad(Arrays.asList(dyns), true);
        return dyns;
    }


    /**
     * 查询纳税主体对应的组织
     */
    public static List<DynamicObject> queryTaxcOrgByOrgIdAndIsTaxpayer(List<Long> orgIds) {
        //用这个来查询：纳税主体不能直接用纳税人查询！
        TaxResult<List<DynamicObject>> result = TaxcOrgDataServiceHelper.queryTaxcOrgByOrgIdsAndIsTaxpayer(orgIds,null);
        // A null result or a failed TaxResult both end in an empty list, so callers never receive
        // null from this method.
        if(result != null && result.isSuccess()){
            return result.getData();
        }
        // Collections.emptyList is immutable, so callers must copy it before adding items.
        return Collections.emptyList();
    }


    //===================根据id或规则ID查询=====================//


    //=========================过滤方法=========================//

    private static DynamicObject filter(DynamicObject shareDyn, Boolean jt, Boolean js) {
        // Single-object overload; the two Boolean flags are passed through unchanged, and either
        // may be null.
        return ProvisionSharePlanService.filterPlanUse(shareDyn, jt, js);
    }

    private static DynamicObject[] filter(DynamicObject[] shareDyns, Boolean jt, Boolean js) {
        // The array overload returns the service's result, which may be a different array from the
        // one passed in.
        return ProvisionSharePlanService.filterPlanUse(shareDyns,jt, js);
    }

    private static void filterCollection(Collection<DynamicObject> shareDyns, Boolean jt, Boolean js) {
        // Collection overload with no return value; callers rely on the service changing shareDyns
        // itself.
        ProvisionSharePlanService.filterPlanUseCollection(shareDyns, jt, js);
    }
    //=========================过滤方法=========================//


    //==========================根据组织ids,所属期范围查询分摊方案===========================//

    public static DynamicObjectCollection queryProvisionSharePlanByOrgIdsAndCategoryIdAndDataRange(List<Long> orgIds, Long categoryId, Long taxationsysId, Date startDate, Date endDate) {
        // Goes through the Provision load path, so plans have already passed the enable filter and
        // the (true, null) plan-use filter before the date filter.
        DynamicObject[] colls = loadProvisionSharePlanByOrgIdsAndCategoryId(orgIds, categoryId, taxationsysId);
        // ProvisionSharePlanService.filter takes a List, so the loaded array is copied into one.
        List<DynamicObject> objs = Stream.of(colls).collect(Collectors.toList());
        // The final filter gets the original orgIds, categoryId and taxationsysId again along with
        // the period bounds, and builds a new DynamicObjectCollection.
        return ProvisionSharePlanService.filter(objs, orgIds, categoryId, taxationsysId, startDate, endDate);
    }
    public static DynamicObjectCollection querySharePlanByOrgIdsAndCategoryIdAndDataRange(List<Long> orgIds, Long categoryId, Long taxationsysId, Date startDate, Date endDate) {
        // Unlike the Provision variant above, this skips the plan-use filter and only carries the
        // enable filter from the load.
        DynamicObject[] colls = loadSharePlanByOrgIdsAndCategoryId(orgIds, categoryId, taxationsysId);
        List<DynamicObject> objs = Stream.of(colls).collect(Collectors.toList());
        return ProvisionSharePlanService.filter(objs, orgIds, categoryId, taxationsysId, startDate, endDate);
    }
    //==========================根据组织ids,所属期范围查询分摊方案===========================//


    //===========================根据组织ids，所属日期范围查询增值税一般计税根据企规或者组织分摊方案===========================//
    public static DynamicObjectCollection querySharePlanByOrgIdsAndCategoryId(List<Long> orgIds, Long categoryId){
        // Using one instant for both bounds collapses the period to the current moment, e.g. only
        // plans valid right now pass the date filter.
        Date now = new Date();
        // Category and taxation system are fixed here to BaseTaxCategory.ZZS and AccrualConstant.TAXSYSTEM_CHINA.
        DynamicObjectCollection docs = querySharePlanByOrgIdsAndCategoryIdAndDataRange(orgIds, BaseTaxCategory.ZZS, AccrualConstant.TAXSYSTEM_CHINA, now,now);
        // A (null, true) plan-use filter is applied on top of the date-filtered collection and
        // changes docs in place.
        filterCollection(docs,null,true);
        return docs;
    }
    //===========================根据组织ids，所属日期范围查询增值税一般计税根据企规或者组织分摊方案===========================//

}
