/*
 * Business-layer entry points for the tctb_orgmaprelation entity. Each query method passes a fixed
 * select list to OrgMapRelationDao: header fields, the group's map object, the using org, and
 * entry rows with dates, tax category and default flag. Several methods then pipe the result
 * through OrgMapRelationService filters in a set order. First comes status C plus enabled, then
 * tax category where one is given, then the date-range overlap check. Array results come from a
 * full load and are trimmed per entry row. Collection results are flat rows read by dotted names
 * such as entryentity.taxcategory.
 */
package kd.taxc.tctb.business.orgmap;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bd.taxcategory.TaxCategoryDataServiceHelper;

public class OrgMapRelationBusiness {

    /**
     * Returns a single group's relations as loaded, with no status, category or date checks
     * applied.
     */
    public static DynamicObject[] queryOrgMapRelationByGroupId(Long groupId) {
        return OrgMapRelationDao.queryOrgMapRelationByGroupId(groupId,
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,"
                        + "group,group.mapobject.id,group.mapobject.number,group.mapobject.name,useorg,"
                        + "entryentity,entryentity.seq,entryentity.businessnumber,entryentity.businessname,entryentity.businessid,"
                        + "entryentity.startdate,entryentity.enddate,entryentity.taxcategory,entryentity.isdefault");
    }

    public static DynamicObject[] queryOrgMapRelationByGroupIds(List<Long> groupIds) {
        return OrgMapRelationDao.queryOrgMapRelationByGroupIds(groupIds,
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,"
                        + "group,group.mapobject.id,group.mapobject.number,group.mapobject.name,useorg,"
                        + "entryentity,entryentity.seq,entryentity.businessnumber,entryentity.businessname,entryentity.businessid,"
                        + "entryentity.startdate,entryentity.enddate,entryentity.taxcategory,entryentity.isdefault");
    }

    /**
     * The DAO already limits this query to status C, and filterBillStatusAndStatus also requires
     * enable to be true. filterEffective then removes entry rows outside startDate to endDate and
     * drops headers left with none. It changes the loaded objects' entry collections in place.
     */
    public static DynamicObject[] queryOrgMapRelations(Long groupId, List<Long> taxorgs, Date startDate, Date endDate) {
        DynamicObject[] objs = OrgMapRelationDao.queryOrgMapRelations(groupId, taxorgs,
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,"
                        + "group,group.mapobject.id,group.mapobject.number,group.mapobject.name,useorg,"
                        + "entryentity,entryentity.seq,entryentity.businessnumber,entryentity.businessname,entryentity.businessid,"
                        + "entryentity.startdate,entryentity.enddate,entryentity.taxcategory,entryentity.isdefault");
        objs = OrgMapRelationService.filterBillStatusAndStatus(objs);
        return OrgMapRelationService.filterEffective(objs, startDate, endDate);
    }

    /**
     * Collection variant for one using org across every group. categoryId is wrapped in a
     * one-element list, so a null or 0 categoryId keeps only rows whose tax category is blank.
     */
    public static DynamicObjectCollection queryOrgMapRelations(Long orgId, Long categoryId, Date startDate, Date endDate) {
        DynamicObjectCollection objs = OrgMapRelationDao.queryOrgMapRelations(orgId,
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,"
                        + "group,group.mapobject.id,group.mapobject.number,group.mapobject.name,useorg,"
                        + "entryentity,entryentity.seq,entryentity.businessnumber,entryentity.businessname,entryentity.businessid,"
                        + "entryentity.startdate,entryentity.enddate,entryentity.taxcategory,entryentity.isdefault");
        objs = OrgMapRelationService.filterBillStatusAndStatus(objs);
        objs = OrgMapRelationService.filtercategory(objs, categoryId);
        return OrgMapRelationService.filterEffective(objs, startDate, endDate);
    }

    /**
     * Same pipeline as the org-only overload, but the query also requires the given group.
     */
    public static DynamicObjectCollection queryOrgMapRelations(Long orgId, Long categoryId, Long groupId, Date startDate, Date endDate) {
        DynamicObjectCollection objs = OrgMapRelationDao.queryOrgMapRelations(orgId, groupId,
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,"
                        + "group,group.mapobject.id,group.mapobject.number,group.mapobject.name,useorg,"
                        + "entryentity,entryentity.seq,entryentity.businessnumber,entryentity.businessname,entryentity.businessid,"
                        + "entryentity.startdate,entryentity.enddate,entryentity.taxcategory,entryentity.isdefault");
        objs = OrgMapRelationService.filterBillStatusAndStatus(objs);
        objs = OrgMapRelationService.filtercategory(objs, categoryId);
        return OrgMapRelationService.filterEffective(objs, startDate, endDate);
    }

    /**
     * Uses a short field list and applies no status, category or date filters.
     */
    public static DynamicObject[] queryOrgMappingByOrgIds(List<Long> orgIds) {
        return OrgMapRelationDao.queryOrgMappingByOrgIds(orgIds, "id,number,name,mapobjectnew");
    }

    /**
     * Thin pass-through to a flat query on any entity, so callers can read other business objects
     * with their own fields and filters.
     */
    public static DynamicObjectCollection queryBusinessObject(String entityName, String selectFields,
                                                              QFilter[] filters) {
        return OrgMapRelationDao.queryBusinessObject(entityName, selectFields, filters);
    }

    /**
     * Builds a lookup of tax categories from a call with null ids, keyed by String.valueOf of the
     * key field. A null result, a failed result or null data yields an empty map. With duplicate
     * keys the later category wins, and a null key value becomes the string "null".
     */
    public static Map<String, DynamicObject> getTaxCategoryMap(String key, boolean isIncludeDisable) {
        Map<String, DynamicObject> map = new HashMap<>();
        TaxResult<List<DynamicObject>> result = TaxCategoryDataServiceHelper.queryTaxCategoryByIds(null, isIncludeDisable);
        if (result != null && result.isSuccess()) {
            List<DynamicObject> taxTypes = result.getData();
            if (taxTypes == null) {
                return map;
            }
            taxTypes.stream().forEach(v -> map.put(String.valueOf(v.get(key)), v));
        }
        return map;
    }

    /**
     * Batch form: one query matches useorg in orgIds and group in groupIds, then runs the same
     * three filters. A category list holding only null or 0 entries keeps only rows without a tax
     * category.
     */
    public static DynamicObjectCollection queryOrgMapRelationsBatch(List<Long> orgIds, List<Long> categoryIds, List<Long> groupIds, Date startDate, Date endDate) {
        DynamicObjectCollection objs = OrgMapRelationDao.queryOrgMapRelations(orgIds, groupIds,
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,"
                        + "group,group.mapobject.id,group.mapobject.number,group.mapobject.name,useorg,"
                        + "entryentity,entryentity.seq,entryentity.businessnumber,entryentity.businessname,entryentity.businessid,"
                        + "entryentity.startdate,entryentity.enddate,entryentity.taxcategory,entryentity.isdefault");
        objs = OrgMapRelationService.filterBillStatusAndStatus(objs);
        objs = OrgMapRelationService.filtercategory(objs, categoryIds);
        return OrgMapRelationService.filterEffective(objs, startDate, endDate);
    }

}
