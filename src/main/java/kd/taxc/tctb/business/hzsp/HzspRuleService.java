/*
 * Loads approval rules (tctb_hzsp_rule) and rule share plans (tctb_hzsp_rule_shareplan) through
 * BusinessDataServiceHelper. Rule lookups select all sub-fields. Both share-plan lookups go
 * through one private loader with the same fixed field list: header fields plus the ruleentity and
 * orgentity rows with their seq and reference.
 */
package kd.taxc.tctb.business.hzsp;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;

public class HzspRuleService {

    /**
     * 根据核准单类型获取规则
     * @param hzspbilltype
     * @return
     */
    public DynamicObject[] queryHzspRuleByBillType(Long hzspbilltype) {
        // Both conditions must hold, so disabled rules of the type are left out.
        return BusinessDataServiceHelper.load( "tctb_hzsp_rule", MetadataUtil.getAllSubFieldString("tctb_hzsp_rule") , new QFilter[]{new QFilter("hzspbilltype", "=",
                        hzspbilltype).and(new QFilter("enable", "=", "1"))});
    }

    /**
     * 根据id获取核准规则
     * @param id
     * @return
     */
    public DynamicObject[] queryHzspRuleByID(Long id) {
        return BusinessDataServiceHelper.load( "tctb_hzsp_rule", MetadataUtil.getAllSubFieldString("tctb_hzsp_rule") , new QFilter[]{new QFilter("id", "=", id)});
    }

    /**
     * 根据id集合获取核准规则
     * @param ids
     * @return
     */
    public DynamicObject[] queryHzspRuleByIds(List<Long> ids) {
        return BusinessDataServiceHelper.load( "tctb_hzsp_rule", MetadataUtil.getAllSubFieldString("tctb_hzsp_rule") , new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * 核准规则分摊查询
     * @param ids
     * @return
     */
    public DynamicObject[] queryHzspRuleSharePlanByIds(List<Long> ids) {
        QFilter qfilter = null;
        if(ids != null && ids.size() > 0){
            qfilter = new QFilter("id", "in", ids);
        }else {
            // An empty or null list switches to an always-true filter, so every share plan is
            // loaded instead of none.
            qfilter = QFilter.of("1 = 1");
        }
        // Plans sort by number descending, and rule and org rows within each plan by ascending
        // seq.
        return loadSharePlanByQfilter(
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,ruleentity,orgentity,"
                        + "ruleentity.seq,ruleentity.rule,orgentity.seq,orgentity.org",
                qfilter,
                "number desc,ruleentity.seq asc,orgentity.seq asc");
    }

    /**
     * Keeps both share-plan queries on the same form key. The orderBy string is passed straight to
     * load.
     */
    private static DynamicObject[] loadSharePlanByQfilter(String selectFields, QFilter qfilter, String orderBy) {
        return BusinessDataServiceHelper.load("tctb_hzsp_rule_shareplan", selectFields, new QFilter[]{qfilter}, orderBy);
    }

    /**
     * 根据规则id查询核准规则跨组织分摊
     * @param ruleids
     * @return
     */
    public DynamicObject[] queryShareHzspRuleOrgByRuleId(List<Long> ruleids) {
        QFilter qfilter = null;
        if(ruleids != null && ruleids.size() > 0){
            // Filters on the rule referenced by the plans' ruleentity rows.
            qfilter = new QFilter("ruleentity.rule", "in", ruleids);
        }else {
            qfilter = QFilter.of("1 = 1");
        }
        // No sort order is given here, unlike queryHzspRuleSharePlanByIds.
        return loadSharePlanByQfilter(
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,ruleentity,orgentity,"
                        + "ruleentity.seq,ruleentity.rule,orgentity.seq,orgentity.org",
                qfilter,
                "");
    }
}
