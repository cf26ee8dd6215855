/*
 * Builds QFilter conditions on the tctb_orgmaprelation entity and runs them in one of two ways.
 * BusinessDataServiceHelper.load returns DynamicObject arrays with their entry collections, while
 * QueryServiceHelper.query returns flat DynamicObjectCollection rows. Conditions joined with and()
 * must all hold.
 */
package kd.taxc.tctb.business.orgmap;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgMapRelationDao {

    public static DynamicObject[] queryOrgMapRelationByGroupId(Long groupId, String selectFields) {
        QFilter qFilter = new QFilter("group", "=", groupId);
        return loadOrgMapRelationByQfilter(selectFields, qFilter);
    }

    public static DynamicObject[] queryOrgMapRelationByGroupIds(List<Long> groupIds, String selectFields) {
        QFilter qFilter = new QFilter("group", "in", groupIds);
        return loadOrgMapRelationByQfilter(selectFields, qFilter);
    }

    public static DynamicObjectCollection queryOrgMapRelations(Long orgId, String selectFields) {
        QFilter qFilter = new QFilter("useorg", "=", orgId);
        return queryBusinessObject("tctb_orgmaprelation", selectFields, new QFilter[]{qFilter});
    }

    /**
     * Only this query puts status = C into the database filter; the other queries return records
     * in any status.
     */
    public static DynamicObject[] queryOrgMapRelations(Long groupId, List<Long> taxorgs, String selectFields) {
        QFilter qFilter = new QFilter("group", "=", groupId);
        qFilter.and(new QFilter("useorg", "in", taxorgs));
        qFilter.and(new QFilter("status", "=", "C"));
        return loadOrgMapRelationByQfilter(selectFields, qFilter);
    }

    public static DynamicObjectCollection queryOrgMapRelations(Long orgId, Long groupId, String selectFields) {
        QFilter qFilter = new QFilter("useorg", "=", orgId);
        qFilter.and(new QFilter("group", "=", groupId));
        return queryBusinessObject("tctb_orgmaprelation", selectFields, new QFilter[]{qFilter});
    }

    public static DynamicObjectCollection queryOrgMapRelations(List<Long> orgIds, List<Long> groupIds, String selectFields) {
        // The two lists are matched independently, so any org in orgIds paired with any group in
        // groupIds qualifies.
        QFilter qFilter = new QFilter("useorg", "in", orgIds);
        qFilter.and(new QFilter("group", "in", groupIds));
        return queryBusinessObject("tctb_orgmaprelation", selectFields, new QFilter[]{qFilter});
    }

    public static DynamicObject[] queryOrgMappingByOrgIds(List<Long> orgIds, String selectFields) {
        QFilter qFilter = new QFilter("useorg", "in", orgIds);
        return loadOrgMapRelationByQfilter(selectFields, qFilter);
    }

    /**
     * Generic flat query used by this class's collection methods and exposed to callers for any
     * entity.
     */
    public static DynamicObjectCollection queryBusinessObject(String entityName, String selectFields,
                                                              QFilter[] filters) {
        return QueryServiceHelper.query(entityName, selectFields, filters);
    }

    /**
     * Shared loader for the array methods. The entity name is fixed, so selectFields must name
     * fields of tctb_orgmaprelation.
     */
    private static DynamicObject[] loadOrgMapRelationByQfilter(String selectFields, QFilter qfilter) {
        return BusinessDataServiceHelper.load("tctb_orgmaprelation", selectFields, new QFilter[]{qfilter});
    }
}
