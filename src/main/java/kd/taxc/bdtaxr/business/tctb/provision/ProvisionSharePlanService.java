package kd.taxc.bdtaxr.business.tctb.provision;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.common.util.DateUtils;

/**
 * Filters of provision plan share plans (tctb_jtfa_shareplan) and of the plans they share. A plan's
 * use (planuse) holds 1 for provision (jt) and 2 for tax plan (js); an old plan without a use is a
 * provision plan. A use flag true keeps the plans of that use, false those without it, null does
 * not look at it. A share plan without an enable value is an old one and counts as enabled.
 */
public class ProvisionSharePlanService {

    private static final String FIELDS = "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,ruleentity,orgentity,ruleentity.seq,ruleentity.rule,ruleentity.rule.taxsystem,ruleentity.rule.taxtype,ruleentity.rule.number,ruleentity.rule.cycle,ruleentity.rule.taxarea,ruleentity.rule.booktype,ruleentity.rule.isdimprovision,ruleentity.rule.enable,ruleentity.rule.provisiondimension,ruleentity.rule.businessdimension,ruleentity.rule.businessdimension.fbasedataid.id,ruleentity.rule.startdate,ruleentity.rule.enddate,ruleentity.rule.planuse,orgentity.seq,orgentity.org";

    public static boolean checkPlanUseMulti(DynamicObject dyn, Boolean jt, Boolean js) {
        return checkPlanUse(dyn.getString("planuse"), jt, js);
    }

    /**
     * The enabled share plan keeping only the rule rows whose plan is enabled and meets the use
     * flags; null when the share plan is disabled or no row is left.
     */
    public static DynamicObject filterPlanUse(DynamicObject shareDyn, Boolean jt, Boolean js) {
        if (shareDyn == null || !isEnable(shareDyn.getString("enable"))) {
            return null;
        }
        DynamicObjectCollection rules = shareDyn.getDynamicObjectCollection("ruleentity");
        rules.removeIf(row -> row.getDynamicObject("rule") == null || !"1".equals(row.getDynamicObject("rule").getString("enable"))
                || !checkPlanUseMulti(row.getDynamicObject("rule"), jt, js));
        return rules.isEmpty() ? null : shareDyn;
    }

    public static DynamicObject[] filterPlanUse(DynamicObject[] shareDyns, Boolean jt, Boolean js) {
        return Arrays.stream(shareDyns).map(dyn -> filterPlanUse(dyn, jt, js)).filter(Objects::nonNull).toArray(DynamicObject[]::new);
    }

    /**
     * Removes the share plan query rows whose plan does not meet the use flags.
     */
    public static void filterPlanUseCollection(Collection<DynamicObject> shareRows, Boolean jt, Boolean js) {
        shareRows.removeIf(row -> !checkPlanUse(row.getString("ruleentity.rule.planuse"), jt, js));
    }

    /**
     * With enable, removes the share plan query rows of a disabled share plan or plan.
     */
    public static void filterEnableCollectionByQuery(DynamicObjectCollection shareRows, boolean enable) {
        if (enable) {
            shareRows.removeIf(row -> !isEnable(row.getString("enable")) || !"1".equals(row.getString("ruleentity.rule.enable")));
        }
    }

    /**
     * With enable, takes the disabled plans out of loaded share plans, and every plan out of a
     * disabled share plan; the list keeps its share plans.
     */
    public static void filterEnableCollectionByLoad(List<DynamicObject> shareDyns, boolean enable) {
        if (!enable) {
            return;
        }
        for (DynamicObject shareDyn : shareDyns) {
            boolean shareEnable = isEnable(shareDyn.getString("enable"));
            shareDyn.getDynamicObjectCollection("ruleentity").removeIf(row -> !shareEnable || row.getDynamicObject("rule") == null
                    || !"1".equals(row.getDynamicObject("rule").getString("enable")));
        }
    }

    /**
     * The query rows of the share plans for the orgs whose plan is of the taxation system, of the
     * category (or of none) and in force, by day, on some day from startDate to endDate.
     */
    public static DynamicObjectCollection filter(List<DynamicObject> shareDyns, List<Long> orgIds, Long categoryId,
                                                 Long taxationsysId, Date startDate, Date endDate) {
        List<Object> shareIds = new ArrayList<>(shareDyns.size());
        List<Object> ruleRowIds = new ArrayList<>(10);
        for (DynamicObject shareDyn : shareDyns) {
            if (shareDyn == null) {
                continue;
            }
            shareIds.add(shareDyn.getPkValue());
            for (DynamicObject row : shareDyn.getDynamicObjectCollection("ruleentity")) {
                DynamicObject rule = row.getDynamicObject("rule");
                if (rule == null || !Objects.equals(taxationsysId, rule.getLong("taxsystem.id"))) {
                    continue;
                }
                long taxtype = rule.getLong("taxtype.id");
                if ((taxtype == 0L || Objects.equals(categoryId, taxtype)) && DateUtils.getIntersectionDate(
                        DateUtils.getDayFirst(rule.getDate("startdate")), DateUtils.getDayLast(rule.getDate("enddate")), startDate, endDate) != null) {
                    ruleRowIds.add(row.getPkValue());
                }
            }
        }
        QFilter[] filters = {new QFilter("id", "in", shareIds), new QFilter("ruleentity.id", "in", ruleRowIds),
                new QFilter("orgentity.org.id", "in", orgIds)};
        return QueryServiceHelper.query("tctb_jtfa_shareplan", FIELDS, filters);
    }

    private static boolean checkPlanUse(String planuse, Boolean jt, Boolean js) {
        List<String> uses = planuse == null || planuse.replace(",", "").trim().isEmpty() ? Arrays.asList("1") : Arrays.asList(planuse.split(","));
        return (jt == null || jt == uses.contains("1")) && (js == null || js == uses.contains("2"));
    }

    private static boolean isEnable(String enable) {
        return enable == null || enable.trim().isEmpty() || "1".equals(enable);
    }
}
