/*
 * Builds QFilter conditions and loads tax calendar list bills through the shared private loader,
 * which supplies a default field list and a match-all filter when none is given. The query by
 * dimension fields returns an empty array without querying unless the parameter maps together
 * supply at least one tax system, tax category, tax area and tax year, and its date bounds are
 * optional. The query by tax year filters on an inclusive periodyear range and restricts by tax
 * year only when ids are given.
 */
package kd.taxc.tctb.business.taxcalendarlist;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

public class TaxCalendarListDao {
    /**
     * 根据条件查询日历清单
     */
    public static DynamicObject[] queryTaxCalendarListByDateAndTaxFields(String selectField, Date skssqq, Date skssqz, List<Map<String, Object>> paramsListList) {
        if (paramsListList == null || paramsListList.isEmpty()) {
            return new DynamicObject[0];
        }
        List<QFilter> qFilterList = new ArrayList<>(10);
        // Values are collected across all maps with nulls dropped, and each dimension becomes its
        // own "in" filter. A bill can therefore match the tax system of one map and the tax
        // category of another.
        List<Long> taxationsysids = (List) paramsListList.stream().map(map -> map.get("taxationsys")).filter(Objects::nonNull).collect(Collectors.toList());
        List<Long> taxcategoryids = (List) paramsListList.stream().map(map -> map.get("taxcategory")).filter(Objects::nonNull).collect(Collectors.toList());
        List<Long> taxareaids = (List) paramsListList.stream().map(map -> map.get("taxareagroup")).filter(Objects::nonNull).collect(Collectors.toList());
        List<Long> taxyearids = (List) paramsListList.stream().map(map -> map.get("taxyear")).filter(Objects::nonNull).collect(Collectors.toList());
        // Both bounds test skssqq, so a bill is kept when its period start lies between the two
        // dates; its skssqz is not compared.
        if (skssqq != null) {
            qFilterList.add(new QFilter("skssqq", ">=", skssqq));
        }
        if (skssqz != null) {
            qFilterList.add(new QFilter("skssqq", "<=", skssqz));
        }
        // 一定要传递税组参数
        if (taxationsysids.isEmpty()) {
            return new DynamicObject[0];
        } else {
            qFilterList.add(new QFilter("taxationsys", "in", taxationsysids));
        }
        // 一定要传递税种参数
        if (taxcategoryids.isEmpty()) {
            return new DynamicObject[0];
        } else {
            qFilterList.add(new QFilter("taxcategory", "in", taxcategoryids));
        }
        // 一定要传递税务所属地参数
        if (taxareaids.isEmpty()) {
            return new DynamicObject[0];
        } else {
            qFilterList.add(new QFilter("taxareagroup", "in", taxareaids));
        }
        // 一定要传递税务年度参数
        if (taxyearids.isEmpty()) {
            return new DynamicObject[0];
        } else {
            qFilterList.add(new QFilter("taxyear", "in", taxyearids));
        }
        return queryTaxCalendarListByQFilters(selectField, qFilterList.toArray(new QFilter[0]));
    }

    private static DynamicObject[] queryTaxCalendarListByQFilters(String selectFields, QFilter[] qfilters) {
        // With no filters, a constant "1 = 1" condition is used so that every bill is loaded.
        if (null == qfilters || qfilters.length == 0) {
            qfilters = new QFilter[] {new QFilter("1", "=", 1)};
        }
        if (StringUtils.isEmpty(selectFields)) {
            selectFields =
                "id,billno,billstatus,creator,modifier,auditor,auditdate,modifytime,createtime,taxyear,taxationsys,taxareagroup,taxcategory,taxcycle,skssqq,skssqz,sbjzrq,jkjzrq,periodyear,taxyear.orgentryentity.org";
        }
        return BusinessDataServiceHelper.load("tctb_taxcalendar_list", selectFields, qfilters);
    }

    public static DynamicObject[] queryTaxCalendarListByYearAndTaxYear(List<Long> taxyearIds, int yearstart, int yearend) {
        List<QFilter> qFilterList = new ArrayList<>(10);
        // A null or empty id list adds no tax-year condition, so every tax year within the
        // periodyear range matches.
        if (taxyearIds != null && !taxyearIds.isEmpty()) {
            qFilterList.add(new QFilter("taxyear", "in", taxyearIds));
        }
        qFilterList.add(new QFilter("periodyear", ">=", yearstart));
        qFilterList.add(new QFilter("periodyear", "<=", yearend));
        return queryTaxCalendarListByQFilters("id,billno,billstatus,creator,modifier,auditor,auditdate,modifytime,createtime,taxyear,taxationsys,taxareagroup,taxcategory,taxcycle,skssqq,skssqz,sbjzrq,jkjzrq,periodyear,taxyear.orgentryentity.org", qFilterList.toArray(new QFilter[0]));
    }
}
