/*
 * Queries provision rule share plans (tctb_jtgz_shareplan) in two ways. A load by ids returns
 * whole plans with their rule entries and org entries. A dimension query flattens the plans into a
 * DataSet of plan id, org id, rule id, tax type id, report type id and taxation system id.
 */
package kd.taxc.tctb.business.shareplan.jtgz;

import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description 计提规则分摊方案查询: provision rule share plans (tctb_jtgz_shareplan)
 */
public class ProvisionRuleSharePlanBusiness {

    private static final String ENTITY = "tctb_jtgz_shareplan";

    public static DynamicObject[] queryProvisionRuleSharePlanByIds(List<Long> ids) {
        return BusinessDataServiceHelper.load(ENTITY, "id,number,name,enable,ruleentity,ruleentity.seq,ruleentity.rule,orgentity,orgentity.seq,orgentity.org",
                new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * One row per org, shared rule and report type of the rule where each of the four lies in its
     * set.
     */
    public static DataSet queryProvisionRuleSharePlanByDims(Set<Long> orgIds, Set<Long> taxtypes, Set<String> templateTypes, Set<Long> taxationsysIds) {
        // The org condition is on the org entries, and the other three are on the rule entries
        // through the rule's provision item and report types; all four are joined with and.
        QFilter qfilter = new QFilter("orgentity.org.id", "in", orgIds)
                .and("ruleentity.rule.provistonitem.taxtype.id", "in", taxtypes)
                .and("ruleentity.rule.reporttype.fbasedataid.id", "in", templateTypes)
                .and("ruleentity.rule.provistonitem.taxsystem.id", "in", taxationsysIds);
        // The DataSet is keyed by this class's name and is read without any order.
        return QueryServiceHelper.queryDataSet(ProvisionRuleSharePlanBusiness.class.getName(), ENTITY,
                "id,orgentity.org.id,ruleentity.rule.id,ruleentity.rule.provistonitem.taxtype.id,ruleentity.rule.reporttype.fbasedataid.id,ruleentity.rule.provistonitem.taxsystem.id",
                new QFilter[]{qfilter}, null);
    }
}
