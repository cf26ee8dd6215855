/*
 * Loads the tax calendar rules (tctb_taxcalendar_rule) that belong to a list of tax year records,
 * in a single query with a fixed field list.
 */
package kd.taxc.tctb.business.taxcalendarlist;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TaxCalendarRuleBusiness {

    /**
     * The tax calendar rules of the tax years.
     */
    public static List<DynamicObject> queryRulesByTaxYears(List<DynamicObject> taxyears) {
        // Only the primary keys of the tax years are used; the rules are matched on their
        // taxyearid field.
        List<Object> taxyearIds = taxyears.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
        DynamicObject[] rules = BusinessDataServiceHelper.load("tctb_taxcalendar_rule",
                "id,taxyearid,taxcycle,group,taxcategory,taxareagroup,sbjzrnssdlx,sbjzry,sbjzrt,jkjzrnssdlx,jkjzry,jkjzrt",
                new QFilter[]{new QFilter("taxyearid", "in", taxyearIds)});
        // Arrays.asList wraps the loaded array in a fixed-size list, so callers can replace
        // elements but cannot add or remove them.
        return Arrays.asList(rules);
    }
}
