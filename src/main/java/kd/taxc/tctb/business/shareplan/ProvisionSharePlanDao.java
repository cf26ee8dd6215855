/*
 * Builds QFilter conditions for the entity tctb_jtfa_shareplan and runs them through three private
 * helpers. BusinessDataServiceHelper.load returns a DynamicObject array, loadSingle returns one
 * object, and QueryServiceHelper.query returns a flat DynamicObjectCollection. Callers always
 * supply the field list. Only the id-list lookup sorts its results.
 */
package kd.taxc.tctb.business.shareplan;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description 方案查询DAO类
 */
public class ProvisionSharePlanDao {

    //===================根据ids查询=====================//

    /**
     * 根据ids查询旧版分摊方案接口，ids为空时查询全部
     */
    public static DynamicObject[] querySharePlanByIds(List<Long> ids, String queryField) {
        QFilter qfilter = null;
        // A null or empty ids list falls through to a match-everything filter, e.g. ids=[] loads
        // every share plan.
        if (ids != null && ids.size() > 0) {
            qfilter = new QFilter("id", "in", ids);
        } else {
            // "1 = 1" is always true, so the load is limited only by the field list and ordering.
            qfilter = QFilter.of("1 = 1");
        }
        // Plans come back by number descending, and each plan's rule and org entries keep their
        // seq order.
        String orders = "number desc,ruleentity.seq asc,orgentity.seq asc";
        return loadSharePlanByQfilter(queryField, qfilter, orders);
    }

    /**
     * 根据id查询旧版分摊方案接口
     */
    public static DynamicObject querySharePlanById(Long id, String queryField) {
        QFilter qfilter = new QFilter("id", "=", id);
        // loadSingle is used because an id equality filter can match at most one plan.
        return loadSingleSharePlanByQfilter(queryField, qfilter);
    }

    /**
     * 根据规则ids查询旧版分摊方案
     */
    public static DynamicObject[] querySharePlanByRuleIds(List<Long> ruleIds, String queryField) {
        // Filters on the rule id inside the rule entries. ruleIds is passed to the "in" condition
        // as given, with no ordering requested.
        QFilter qfilter = new QFilter("ruleentity.rule.id", "in", ruleIds);
        return loadSharePlanByQfilter(queryField, qfilter, null);
    }

    /**
     * 根据组织ids查询旧版分摊方案
     */
    public static DynamicObject[] querySharePlanByOrgIds(List<Long> orgIds, String queryField) {
        // Matches plans through the org id in their org entries; like the rule-id lookup, there is
        // no empty-list fallback or ordering.
        QFilter qfilter = new QFilter("orgentity.org.id", "in", orgIds);
        return loadSharePlanByQfilter(queryField, qfilter, null);
    }
    //===================根据ids查询=====================//


    //===================根据组织ids与税种id查询=====================//
    /**
     * 根据组织ids,税种id,征收方式id查询旧版分摊方案
     */
    public static DynamicObjectCollection querySharePlanByOrgIdsAndCategoryId(List<Long> orgIds,
                                                                              Long categoryId,
                                                                              Long taxationsysId,
                                                                              String queryField) {
        // Rules whose tax type is 0 or null also match, so with categoryId=5 a rule typed 5, 0 or
        // empty all pass.
        QFilter categoryQfilter = new QFilter("ruleentity.rule.taxtype", "=", categoryId)
                .or("ruleentity.rule.taxtype", "=", 0L)
                .or("ruleentity.rule.taxtype", "is null", null);

        // The category OR group is joined as one operand, so its alternatives stay inside the AND
        // with org, taxation system and enabled rule ("1").
        QFilter qfilter = new QFilter("orgentity.org.id", "in", orgIds)
                .and("ruleentity.rule.taxsystem", "=", taxationsysId)
                .and("ruleentity.rule.enable", "=", "1")
                .and(categoryQfilter);
        // Same filter as the load variant below, but run as a query, so the result is a flat
        // DynamicObjectCollection rather than loaded objects.
        return querySharePlanByQfilter(queryField, qfilter, null);
    }

    /**
     * 根据组织ids,税种id,征收方式id查询旧版分摊方案
     */
    public static DynamicObject[] loadSharePlanByOrgIdsAndCategoryId(List<Long> orgIds,
                                                                     Long categoryId,
                                                                     Long taxationsysId,
                                                                     String queryField) {
        QFilter categoryQfilter = new QFilter("ruleentity.rule.taxtype", "=", categoryId)
                .or("ruleentity.rule.taxtype", "=", 0L)
                .or("ruleentity.rule.taxtype", "is null", null);
        // Identical condition to querySharePlanByOrgIdsAndCategoryId; only the execution helper
        // differs.
        QFilter qfilter = new QFilter("orgentity.org.id", "in", orgIds)
                .and("ruleentity.rule.taxsystem", "=", taxationsysId)
                .and("ruleentity.rule.enable", "=", "1")
                .and(categoryQfilter);
        return loadSharePlanByQfilter(queryField, qfilter, null);
    }
    //===================根据组织ids与税种id征收方式id查询=====================//



    //=========================执行加载===============================//
    /**
     * 调用原生方法加载旧版分摊方案
     */
    private static DynamicObject[] loadSharePlanByQfilter(String selectFields, QFilter qfilter, String orderBy) {
        // Every lookup in this class targets the same entity name, so changing it here also
        // requires the two helpers below to change.
        return BusinessDataServiceHelper.load("tctb_jtfa_shareplan", selectFields, new QFilter[]{qfilter}, orderBy);
    }

    /**
     * 调用原生方法加载单个旧版分摊方案
     */
    private static DynamicObject loadSingleSharePlanByQfilter(String selectFields, QFilter qfilter) {
        // loadSingle takes no ordering argument, unlike the other two helpers.
        return BusinessDataServiceHelper.loadSingle("tctb_jtfa_shareplan", selectFields, new QFilter[]{qfilter});
    }

    /**
     * 调用原生方法查询旧版分摊方案
     */
    private static DynamicObjectCollection querySharePlanByQfilter(String selectFields, QFilter qfilter, String orderBy) {
        // A null orderBy, as every caller here passes, means no ordering is requested.
        return QueryServiceHelper.query("tctb_jtfa_shareplan", selectFields, new QFilter[]{qfilter}, orderBy);
    }
    //=========================执行加载===============================//

}
