/*
 * Static lookups on the tctb_org_group_latest entity. Each public method builds one QFilter from
 * organization ids, group ids, number, tax type or status codes. It then passes that filter to one
 * of three private helpers, or calls BusinessDataServiceHelper directly. Methods returning
 * DynamicObjectCollection go through QueryServiceHelper.query, and those returning an array or a
 * single object go through BusinessDataServiceHelper.load or loadSingle. No state is kept between
 * calls, and selectFields is passed through unchanged, so callers must list every field they later
 * read.
 */
package kd.taxc.tctb.business.orggroup;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 纳税主体分组Dao
 */
public class TaxcOrgGroupDao {

    /**
     * 根据单个组织id和状态查询
     */
    public static DynamicObjectCollection queryOrgGroupByOrgId(Long orgId, String status, String selectFields){
        // The filter targets orgid on the orgrow entry rather than a header field, so matching
        // happens at entry level; status is compared exactly as given.
        QFilter qFilter = new QFilter("orgrow.orgid", QCP.equals, orgId)
            .and("status",QCP.equals, status);
        return queryOrgGroupByQfilter(selectFields,qFilter);
    }

    /**
     * 根据单个组织id查询有效纳税主体分组信息
     * @param orgId 组织id
     * @param selectFields 查询字段
     */
    public static DynamicObjectCollection queryOrgGroupByOrgIdValid(Long orgId, String selectFields){
        // Both extra conditions must hold together, the same status and billstatus pair that the
        // three-argument loadAllEnableOrgGroup requires.
        QFilter qFilter = new QFilter("orgrow.orgid", QCP.equals, orgId)
                .and("status",QCP.equals, "2")  //启用
                .and("billstatus",QCP.equals, "C"); //已审核
        return queryOrgGroupByQfilter(selectFields,qFilter);
    }


    /**
     * 根据多个组织id和状态查询
     */
    public static DynamicObjectCollection queryOrgGroupByOrgId(List<Long> orgIds, String status, String selectFields){
        // Same as the single-id overload but uses QCP.in, so one call covers every id in orgIds.
        QFilter qFilter = new QFilter("orgrow.orgid", QCP.in, orgIds)
                .and("status",QCP.equals, status);
        return queryOrgGroupByQfilter(selectFields,qFilter);
    }

    /**
     * 根据多个组织id查询
     */
    public static DynamicObject[] queryOrgGroupByOrgIds(List<Long> orgIds, String selectFields){
        // No status condition is added, so groups in any status, including "3", come back as full
        // objects from load rather than as query rows.
        QFilter qFilter = new QFilter("orgrow.orgid", QCP.in, orgIds);
        return loadOrgGroupByQfilter(selectFields,qFilter);
    }

    /**
     * 根据 状态查询
     */
    public static DynamicObjectCollection queryOrgGroup(String status, String selectFields){
        QFilter qFilter = new QFilter("status",QCP.equals, status);
        return queryOrgGroupByQfilter(selectFields,qFilter);
    }

    /**
     * 根据 ids和状态查询
     */
    public static DynamicObject[] queryOrgGroupByIds(List<Long> ids,String status, String selectFields){
        // This overload returns a loaded array, while the two-argument overload of the same name
        // below returns a query collection, so the choice depends on the return type needed.
        QFilter qFilter = new QFilter("id",QCP.in, ids).and("status",QCP.equals, status) ;
        return loadOrgGroupByQfilter(selectFields,qFilter);
    }

    /**
     * 根据 ids查询
     */
    public static DynamicObjectCollection queryOrgGroupByIds(List<Long> ids, String selectFields){
        QFilter qFilter = new QFilter("id",QCP.in, ids);
        return queryOrgGroupByQfilter(selectFields,qFilter);
    }

    /**
     * 根据 编码查询
     */
    public static DynamicObject queryOrgGroupByNumber(String number, String selectFields){
        // loadSingle yields at most one object, so number is expected to identify a single group.
        QFilter qFilter = new QFilter("number",QCP.equals, number);
        return loadSingleOrgGroupByQfilter(selectFields,qFilter);
    }

    /**
     * Collections from this helper are the kind TaxcOrgGroupService filters, where entry fields
     * such as orgrow.declaration are read by their path.
     */
    private static DynamicObjectCollection queryOrgGroupByQfilter(String selectFields, QFilter qfilter) {
        return QueryServiceHelper.query("tctb_org_group_latest", selectFields, new QFilter[]{qfilter});
    }

    private static DynamicObject[] loadOrgGroupByQfilter(String selectFields, QFilter qfilter) {
        return BusinessDataServiceHelper.load("tctb_org_group_latest", selectFields,new QFilter[]{qfilter});
    }
    private static DynamicObject loadSingleOrgGroupByQfilter(String selectFields, QFilter qfilter) {
        return BusinessDataServiceHelper.loadSingle("tctb_org_group_latest", selectFields,new QFilter[]{qfilter});
    }


    /**
     * 查询所有的纳税主体分组
     */
    public static DynamicObject[] loadAllOrgGroup(String selectFields) {
        // The constant condition "1" equals 1 matches every row, so load still receives a filter
        // array while selecting all groups.
        QFilter qFilter = new QFilter("1",QCP.equals, 1) ;
        return BusinessDataServiceHelper.load("tctb_org_group_latest",selectFields ,new QFilter[]{qFilter});
    }

    /**
     * 查询所有非停用的纳税主体分组
     */
    public static DynamicObject[] loadAllEnableOrgGroup(String selectFields) {
        // Only status "3" is excluded and billstatus is not checked, so unaudited groups can be
        // returned, unlike the audited-only queries in this class.
        QFilter qFilter = new QFilter("status",QCP.not_equals, "3") ;  //非停用
        return BusinessDataServiceHelper.load("tctb_org_group_latest",selectFields ,new QFilter[]{qFilter});
    }

    /**
     * 根据税种查询所有非停用的纳税主体分组
     */
    public static DynamicObject[] loadAllEnableOrgGroupByTaxtype(String selectFields, List<String> taxtypeList) {
        // The two conditions are joined with and, so a group must carry one of the listed tax
        // types and must not have status "3".
        QFilter qFilter = new QFilter("status",QCP.not_equals, "3")  //非停用
                .and("taxtype",QCP.in, taxtypeList);
        return BusinessDataServiceHelper.load("tctb_org_group_latest",selectFields ,new QFilter[]{qFilter});
    }

    /**
     * 根据 ids查询纳税主体分组
     */
    public static DynamicObject[] loadAllEnableOrgGroupById(String selectFields, List<Long> idList) {
        QFilter qFilter = new QFilter("id",QCP.in, idList)
                .and("status",QCP.not_equals, "3");  //非停用
        return BusinessDataServiceHelper.load("tctb_org_group_latest",selectFields ,new QFilter[]{qFilter});
    }

    /**
     * 根据多个组织id和税种查询有效纳税主体分组
     */
    public static DynamicObject[] loadAllEnableOrgGroup(List<Long> orgIds,String taxType,String selectFields) {
        // All four conditions are joined with and, so a group qualifies only when it is enabled
        // and audited for exactly taxType and lists one of orgIds in its orgrow entry.
        QFilter qFilter = new QFilter("orgrow.orgid", QCP.in, orgIds)
                .and("taxtype",QCP.equals, taxType)
                .and("status",QCP.equals, "2") //启用
                .and("billstatus",QCP.equals, "C"); //已审核
        return loadOrgGroupByQfilter(selectFields,qFilter);
    }


}
