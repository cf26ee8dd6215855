/*
 * Filters org-map relation records after they are fetched: by status code C with the enable flag
 * set, by tax category, and by whether an entry's dates overlap a requested period. Each filter
 * has an array form for loaded objects, where the dates live in the entryentity collection. It
 * also has a collection form for flat query rows, which read the same fields by dotted names such
 * as entryentity.startdate. Filters return new containers, except that the array date filter
 * replaces each kept header's entry collection in place.
 */
package kd.taxc.tctb.business.orgmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.taxc.common.util.DateUtils;

import org.apache.commons.lang3.StringUtils;

public class OrgMapRelationService {

    public static DynamicObject[] filterEffective(DynamicObject[] docs, Date startDate, Date endDate) {
        List<DynamicObject> list = new ArrayList<>(10);
        DynamicObjectCollection entryColl = null;
        for (DynamicObject doc : docs) {
            // A fresh collection per header keeps one header's matching entries out of the next
            // header.
            entryColl = new DynamicObjectCollection();
            for (DynamicObject entry : doc.getDynamicObjectCollection("entryentity")) {
                if (isEffective(entry, startDate, endDate)) {
                    entryColl.add(entry);
                }
            }
            // Headers left with no effective entry are dropped; kept headers carry only their
            // effective entries.
            if (entryColl.size() > 0) {
                doc.set("entryentity", entryColl);
                list.add(doc);
            }
        }
        return list.toArray(new DynamicObject[0]);
    }

    public static DynamicObjectCollection filterEffective(DynamicObjectCollection docs, Date startDate, Date endDate) {
        DynamicObjectCollection objs = new DynamicObjectCollection();
        for (DynamicObject doc : docs) {
            if (isEffectiveForCollection(doc, startDate, endDate)) {
                objs.add(doc);
            }
        }
        return objs;
    }

    public static DynamicObjectCollection filtercategory(DynamicObjectCollection docs, Long categoryId) {
        return filtercategory(docs, Collections.singletonList(categoryId));
    }

    /**
     * A row's tax category is a comma-separated id string. The row is kept when it shares at least
     * one id with categoryIds, or when its category is blank. Null and 0 ids are skipped. For
     * example, categoryIds [0, 5] keeps a row with "5,7" but drops one with "3".
     */
    public static DynamicObjectCollection filtercategory(DynamicObjectCollection docs, List<Long> categoryIds) {
        DynamicObjectCollection objs = new DynamicObjectCollection();
        if (categoryIds == null) {
            categoryIds = new ArrayList<>(0);
        }
        List<String> strIds = new ArrayList<>(categoryIds.size());
        for (Long id : categoryIds) {
            if (id == null || id == 0) {
                continue;
            }
            strIds.add(String.valueOf(id));
        }
        for (DynamicObject doc : docs) {
            String taxcategoryId = doc.getString("entryentity.taxcategory");
            if (StringUtils.isNotBlank(taxcategoryId)) {
                List<String> taxcategoryIds = new ArrayList<>(10);
                taxcategoryIds.addAll(Arrays.asList(taxcategoryId.split(",")));
                taxcategoryIds.retainAll(strIds);
                if (taxcategoryIds.size() > 0) {
                    objs.add(doc);
                }
            } else {
                objs.add(doc);
            }
        }

        return objs;
    }

    /**
     * Keeps headers whose status is exactly "C" and whose enable flag is true.
     */
    public static DynamicObject[] filterBillStatusAndStatus(DynamicObject[] docs) {
        List<DynamicObject> list = new ArrayList<>(10);
        for (DynamicObject doc : docs) {
            if ("C".equals(doc.getString("status")) && doc.getBoolean("enable")) {
                list.add(doc);
            }
        }
        return list.toArray(new DynamicObject[0]);
    }

    public static DynamicObjectCollection filterBillStatusAndStatus(DynamicObjectCollection docs) {
        DynamicObjectCollection list = new DynamicObjectCollection();
        for (DynamicObject doc : docs) {
            if ("C".equals(doc.getString("status")) && doc.getBoolean("enable")) {
                list.add(doc);
            }
        }
        return list;
    }

    /**
     * Truncates the entry's start and end dates with the yyyy-MM-dd pattern. The entry counts as
     * effective when DateUtils.getIntersectionDate returns a non-null, non-empty array for the two
     * ranges.
     */
    public static boolean isEffective(DynamicObject entry, Date startDate, Date endDate) {
        Date beginTime = DateUtils.trunc(entry.getDate("startdate"), "yyyy-MM-dd");
        Date endTime = DateUtils.trunc(entry.getDate("enddate"), "yyyy-MM-dd");
        Date[] date = DateUtils.getIntersectionDate(beginTime, endTime, startDate, endDate);
        if (date != null && date.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * Same check for a flat query row, reading the dates through their entryentity-prefixed names.
     */
    public static boolean isEffectiveForCollection(DynamicObject entry, Date startDate, Date endDate) {
        Date beginTime = DateUtils.trunc(entry.getDate("entryentity.startdate"), "yyyy-MM-dd");
        Date endTime = DateUtils.trunc(entry.getDate("entryentity.enddate"), "yyyy-MM-dd");
        Date[] date = DateUtils.getIntersectionDate(beginTime, endTime, startDate, endDate);
        if (date != null && date.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * Same logic as isEffectiveForCollection, kept as a separate public method.
     */
    public static boolean validateIsEffective(DynamicObject entry, Date startDate, Date endDate) {
        Date beginTime = DateUtils.trunc(entry.getDate("entryentity.startdate"), "yyyy-MM-dd");
        Date endTime = DateUtils.trunc(entry.getDate("entryentity.enddate"), "yyyy-MM-dd");
        Date[] date = DateUtils.getIntersectionDate(beginTime, endTime, startDate, endDate);
        if (date != null && date.length > 0) {
            return true;
        }
        return false;
    }
}
