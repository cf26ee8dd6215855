/*
 * In-memory filters over organization group records. Each public method walks its input and keeps
 * the records whose fields match the arguments, such as tax type, summary way, declaration,
 * summary organization type, summary purpose or step-summary flag, then returns them in a new
 * collection or array. The checks are joined with short-circuit and, so validity-date checks run
 * last and only on records that already matched. Two date rules are used: strict comparisons in
 * isBetweenValidDate, and inclusive comparisons with normalized bounds in isBetweenValidDateByDay.
 * No state is shared between calls, and the input is never modified.
 */
package kd.taxc.tctb.business.orggroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

import org.apache.commons.collections.CollectionUtils;

public class TaxcOrgGroupService {

    /**
     * Keeps a record only when taxtype and summaryway both equal the arguments and the strict date
     * test passes; a null or empty docs yields an empty collection.
     */
    public static DynamicObjectCollection filterByTaxtypeAndSummaryway(DynamicObjectCollection docs, String taxType, String summaryway, Date effectdate, Date invaliddate) {
        DynamicObjectCollection objs = new DynamicObjectCollection();
        if(CollectionUtils.isNotEmpty(docs)){
            for (DynamicObject doc : docs) {
                if (isCurrentTaxType(doc, taxType) && isCurrentSummaryway(doc, summaryway) && isBetweenValidDate(doc, effectdate, invaliddate)) {
                    objs.add(doc);
                }
            }
        }

        return objs;
    }

    /**
     * Same as filterByTaxtypeAndSummaryway minus the tax type test.
     */
    public static DynamicObjectCollection filterBySummaryway(DynamicObjectCollection docs, String summaryway, Date effectdate, Date invaliddate) {
        DynamicObjectCollection objs = new DynamicObjectCollection();
        if(CollectionUtils.isNotEmpty(docs)){
            for (DynamicObject doc : docs) {
                if (isCurrentSummaryway(doc, summaryway)  && isBetweenValidDate(doc, effectdate, invaliddate)) {
                    objs.add(doc);
                }
            }
        }

        return objs;
    }

    /**
     * Declaration is read through the entry path orgrow.declaration, so the records must expose
     * that field, for example query rows that selected it.
     */
    public static DynamicObjectCollection filterByTaxtypeAndDeclaration(DynamicObjectCollection docs, String taxType, String declaration, Date effectdate, Date invaliddate) {
        DynamicObjectCollection objs = new DynamicObjectCollection();
        if(CollectionUtils.isNotEmpty(docs)){
            for (DynamicObject doc : docs) {
                if (isCurrentTaxType(doc, taxType) &&  isCurrentDeclaration(doc, declaration) && isBetweenValidDate(doc, effectdate, invaliddate)) {
                    objs.add(doc);
                }
            }
        }

        return objs;
    }

    /**
     * Overload without dates, so no validity check runs and records are kept on tax type and
     * declaration alone.
     */
    public static DynamicObjectCollection filterByTaxtypeAndDeclaration(DynamicObjectCollection docs, String taxType, String declaration) {
        DynamicObjectCollection objs = new DynamicObjectCollection();
        if(CollectionUtils.isNotEmpty(docs)){
            for (DynamicObject doc : docs) {
                if (isCurrentTaxType(doc, taxType) &&  isCurrentDeclaration(doc, declaration) ) {
                    objs.add(doc);
                }
            }
        }

        return objs;
    }

    public static DynamicObjectCollection filterByDeclaration(DynamicObjectCollection docs, String declaration) {
        DynamicObjectCollection objs = new DynamicObjectCollection();
        if(CollectionUtils.isNotEmpty(docs)){
            for (DynamicObject doc : docs) {
                if (isCurrentDeclaration(doc, declaration) ) {
                    objs.add(doc);
                }
            }
        }

        return objs;
    }

    /**
     * Unlike most filters here, docs is iterated with no emptiness guard, so docs must not be
     * null.
     */
    public static DynamicObjectCollection filterByTaxtype(DynamicObjectCollection docs, String taxType) {
        DynamicObjectCollection objs = new DynamicObjectCollection();
        for (DynamicObject doc : docs) {
            if (isCurrentTaxType(doc, taxType)) {
                objs.add(doc);
            }
        }

        return objs;
    }

    /**
     * Strict date rule: a range whose start equals the record's own effectdate is rejected.
     */
    public static DynamicObjectCollection filterByTaxtype(DynamicObjectCollection docs, String taxType, Date effectdate, Date invaliddate) {
        DynamicObjectCollection objs = new DynamicObjectCollection();
        for (DynamicObject doc : docs) {
            if (isCurrentTaxType(doc, taxType) && isBetweenValidDate(doc, effectdate, invaliddate)) {
                objs.add(doc);
            }
        }

        return objs;
    }

    /**
     * Uses the inclusive date check, so a range equal to the record's own effective and invalid
     * dates still matches, whereas filterByTaxtype with dates rejects it.
     */
    public static DynamicObjectCollection filterByTaxtypeAndTime(DynamicObjectCollection docs, String taxType, Date effectdate, Date invaliddate) {
        DynamicObjectCollection objs = new DynamicObjectCollection();
        for (DynamicObject doc : docs) {
            if (isCurrentTaxType(doc, taxType) && isBetweenValidDateByDay(doc, effectdate, invaliddate)) {
                objs.add(doc);
            }
        }

        return objs;
    }

    /**
     * 根据有效日期筛选
     *
     * @param docs        纳税主体分组数据包
     * @param effectdate  生效日期
     * @param invaliddate 失效日期
     * @return DynamicObjectCollection
     */
    public static DynamicObjectCollection filterByValidDate(DynamicObjectCollection docs, Date effectdate, Date invaliddate) {
        DynamicObjectCollection objs = new DynamicObjectCollection();
        if(CollectionUtils.isNotEmpty(docs)){
            for (DynamicObject doc : docs) {
                if (isBetweenValidDate(doc, effectdate, invaliddate)) {
                    objs.add(doc);
                }
            }
        }

        return objs;
    }

    /**
     * 根据有效时间筛选
     */
    public static DynamicObject[] filterByValidDate(DynamicObject[] docs, Date date) {
        // Single-date test: date must fall strictly after effectdate and, when invaliddate is set,
        // strictly before it; a null or empty docs yields an empty array.
        List<DynamicObject> list = new ArrayList<>();
        if (docs!=null && docs.length>0) {
            for (DynamicObject doc : docs) {
                if (isBetweenValidDate(doc, date)) {
                    list.add(doc);
                }
            }
        }

        return list.toArray(new DynamicObject[0]);
    }


    /**
     * summaryorgtype is matched exactly, and dates are then checked with the strict rule.
     */
    public static DynamicObjectCollection filterBySummaryorgtype(DynamicObjectCollection docs, String summaryorgtype, Date effectdate, Date invaliddate) {
        DynamicObjectCollection objs = new DynamicObjectCollection();
        if(CollectionUtils.isNotEmpty(docs)){
            for (DynamicObject doc : docs) {
                if (isCurrentSummaryorgtype(doc, summaryorgtype)  && isBetweenValidDate(doc, effectdate, invaliddate)) {
                    objs.add(doc);
                }
            }
        }

        return objs;
    }


    private static Boolean isCurrentTaxType(DynamicObject doc, String taxtype) {
        return StringUtils.equals(taxtype, doc.getString("taxtype"));
    }

    private static Boolean isCurrentDeclaration(DynamicObject doc, String declaration) {
        return StringUtils.equals(declaration, doc.getString("orgrow.declaration"));
    }

    private static Boolean isCurrentSummaryway(DynamicObject doc,String summaryway) {
        return StringUtils.equals(summaryway,doc.getString("summaryway"));
    }

    private static Boolean isCurrentSummaryorgtype(DynamicObject doc,String summaryorgtype) {
        return StringUtils.equals(summaryorgtype,doc.getString("summaryorgtype"));
    }

    private static Boolean isCurrentSummarypurpose(DynamicObject doc, String summarypurpose) {
        // Substring match: a null stored value fails; otherwise any stored string that contains
        // the argument passes, and summarypurpose must be non-null or contains throws.
        String purposeValue = doc.getString("summarypurpose");
        return purposeValue != null && purposeValue.contains(summarypurpose);
    }

    private static Boolean isCurrentStepsummary(DynamicObject doc,Boolean stepsummary) {
        // The stored flag is compared through Boolean.equals; filterForMultiDimension passes a
        // primitive boolean, which autoboxes, so stepsummary is never null on that path.
        return stepsummary.equals(doc.getBoolean("stepsummary"));
    }

    /***
     * 判断有效期-精确到天（闭区间）
     * @param effectdate 生效日期
     * @param invaliddate 失效日期
     */
    private static Boolean isBetweenValidDateByDay(DynamicObject doc,Date effectdate,Date invaliddate){
        // Only the argument bounds go through DateUtils.getDayFirst, while the record's effectdate
        // and invaliddate are compared as stored; effectdate must be non-null for the comparisons
        // below.
        effectdate = DateUtils.getDayFirst(effectdate);
        invaliddate = DateUtils.getDayFirst(invaliddate);
        if (doc != null) {
            if (doc.getDate("invaliddate") != null) {
                // Inclusive on both ends: for a record valid from day 1 to day 30, the range day 1
                // to day 30 passes and day 1 to day 31 fails.
                return !effectdate.before(doc.getDate("effectdate")) && !invaliddate.after(doc.getDate("invaliddate"));
            }
            // With no invaliddate the record is open-ended, so only the start is compared and the
            // invaliddate argument has no effect on the result.
            return !effectdate.before(doc.getDate("effectdate"));
        }
        return Boolean.FALSE;
    }

    /**
     * 判断有效期
     *
     * @param effectdate  生效日期
     * @param invaliddate 失效日期
     */
    private static Boolean isBetweenValidDate(DynamicObject doc, Date effectdate, Date invaliddate) {
        if (doc != null) {
            if (doc.getDate("invaliddate") != null) {
                // Strict on both ends: for a record valid from day 1 to day 30, the range day 2 to
                // day 29 passes but day 1 to day 29 fails, because equal dates make after and
                // before false.
                return effectdate.after(doc.getDate("effectdate")) && invaliddate.before(doc.getDate("invaliddate"));
            }
            // Open-ended record, so the invaliddate argument is not consulted.
            return effectdate.after(doc.getDate("effectdate"));
        }
        return Boolean.FALSE;
    }

    /**
     * 判断当前日期是否有效
     *
     * @param date 当前日期
     */
    private static Boolean isBetweenValidDate(DynamicObject doc, Date date) {
        if (doc != null) {
            if (doc.getDate("invaliddate") != null) {
                // Same strict rule for one date: for a record valid from day 1 to day 30, the
                // dates day 1 and day 30 themselves fail.
                return date.after(doc.getDate("effectdate")) && date.before(doc.getDate("invaliddate"));
            }
            return date.after(doc.getDate("effectdate"));
        }
        return Boolean.FALSE;
    }

    /**
     * 按汇总用途、是否逐级汇总及有效期（精确到天）筛选
     */
    public static DynamicObject[] filterForMultiDimension(DynamicObject[] docs, String summarypurpose, boolean isStepsummary, Date effectdate, Date invaliddate){
        List<DynamicObject> list = new ArrayList<>();
        if (docs != null) {
            for (DynamicObject doc : docs) {
                // The checks run in order: summary purpose, step summary, then day-level dates. A
                // null docs returns an empty array, but elements must be non-null because the
                // first check reads from them directly.
                if (isCurrentSummarypurpose(doc, summarypurpose) && isCurrentStepsummary(doc,isStepsummary) && isBetweenValidDateByDay(doc,effectdate,invaliddate)) {
                    list.add(doc);
                }
            }
        }

        return list.toArray(new DynamicObject[0]);
    }

}
