/*
 * Data access for tax license records: loads license assignment rows from tctb_license_from,
 * license groups from tctb_license_group, and overseas license settings from
 * tctb_overseastax_license, each through BusinessDataServiceHelper or QueryServiceHelper with a
 * QFilter built per method. The queries by status and by group keep only rows of the version
 * returned by TaxcLicensePurchaseService.getVersion(), so their results follow the installed
 * license version. The lookup by ids and the group queries ignore version.
 */
package kd.taxc.tctb.business.taxclicense;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;

/**
 * 使用许可-数据库层
 */
public class TaxcLicenseDao {
    /**
     * <pre>
     * Description  根据许可状态查询当前版本的许可数据
     * </pre>
     */
    public static DynamicObject[] loadTaxLicenseFormByStatus(String licensestatus) {
        // The status and version filters are combined with and, so only rows of the current
        // version with that status are loaded; no ordering is applied.
        QFilter qFilter = new QFilter("licensestatus", "=", licensestatus);
        qFilter.and(new QFilter("ver", "=", TaxcLicensePurchaseService.getVersion()));
        return loadTaxLicenseFormByQfilter(
            "id,unifiedsocialcode,activeuserid,canceluserid,activedate,canceldate,,group,licensestatus,orgid,ver,taxsys",
            qFilter, null);
    }

    /**
     * <pre>
     * Description  根据过滤条件查询许可数据
     * </pre>
     */
    private static DynamicObject[] loadTaxLicenseFormByQfilter(String selectFields, QFilter qfilter, String orderBy) {
        // Behaves the same as loadTaxLicenseByQfilter; both load business-data objects holding
        // only the listed fields.
        return BusinessDataServiceHelper.load("tctb_license_from", selectFields, new QFilter[] {qfilter}, orderBy);
    }

    public static DynamicObject[] queryTaxLicenseByIds(List<Long> ids, String selectFields, String orderBy) {
        // The in filter matches rows of any version and any status; orderBy may be null for no
        // ordering.
        QFilter qFilter = new QFilter("id", "in", ids);
        return loadTaxLicenseByQfilter(selectFields, qFilter, orderBy);
    }

    private static DynamicObject[] loadTaxLicenseByQfilter(String selectFields, QFilter qfilter, String orderBy) {
        return BusinessDataServiceHelper.load("tctb_license_from", selectFields, new QFilter[] {qfilter}, orderBy);
    }

    /**
     * Passing null filters loads every group with all its fields.
     */
    public static DynamicObject[] queryTaxLicenseGroup() {
        return BusinessDataServiceHelper.load("tctb_license_group",
            MetadataUtil.getAllSubFieldString("tctb_license_group"), null);
    }

    public static DynamicObject queryTaxLicenseGroupById(Long groupid) {
        return BusinessDataServiceHelper.loadSingle("tctb_license_group", MetadataUtil.getAllSubFieldString("tctb_license_group"),
            new QFilter[] {new QFilter("id", "=", groupid)});
    }

    public static DynamicObject[] queryTaxLicenseByGroupId(Long groupId) {
        QFilter qFilter = new QFilter("group", "=", groupId);
        // Only status B rows of the current version are returned; this is the status the license
        // summary counts as assigned.
        qFilter.and(new QFilter("licensestatus", "=", "B"));
        qFilter.and(new QFilter("ver", "=", TaxcLicensePurchaseService.getVersion()));
        return loadTaxLicenseByQfilter(
            "id,unifiedsocialcode,activeuserid,canceluserid,activedate,canceldate,password,group,licensestatus,orgid,ver,taxsys",
            qFilter, null);
    }

    public static DynamicObject[] queryTaxLicenseByGroupIds(List<Long> groupIds) {
        // Same filters as queryTaxLicenseByGroupId, but any group in the list matches, so several
        // groups are read in one query.
        QFilter qFilter = new QFilter("group", "in", groupIds);
        qFilter.and(new QFilter("licensestatus", "=", "B"));
        qFilter.and(new QFilter("ver", "=", TaxcLicensePurchaseService.getVersion()));
        return loadTaxLicenseByQfilter(
            "id,unifiedsocialcode,activeuserid,canceluserid,activedate,canceldate,password,group,licensestatus,orgid,ver,taxsys",
            qFilter, null);
    }

    /**
     * <pre>
     * Description  根据许可套餐和状态查询许可数据
     * </pre>
     */
    public static DynamicObject[] getLicenseOrgIdByGroupAndstatus(Long groupid, String licensestatus) {
        // Whole license rows are returned, not only org ids; the group filter is added last
        // through the value returned by and.
        QFilter qFilter = new QFilter("licensestatus", "=", licensestatus);
        QFilter groupQf = new QFilter("group", "=", groupid);
        qFilter.and(new QFilter("ver", "=", TaxcLicensePurchaseService.getVersion()));
        return loadTaxLicenseByQfilter(
            "id,unifiedsocialcode,activeuserid,canceluserid,activedate,canceldate,password,group,licensestatus,orgid,ver,taxsys",
            qFilter.and(groupQf), null);
    }

    /**
     * 根据税收制度查询已发布或灰度发布状态下的许可信息
     */
    public static DynamicObjectCollection queryOverseasTaxLicenseByTaxationsys(Long taxationSys) {
        QFilter taxationSysFilter = new QFilter("taxationsys", "=", taxationSys);
        // Only settings in state published or grayrelease are kept; QueryServiceHelper returns
        // plain query rows rather than loaded business objects.
        QFilter stateQfilter = new QFilter("state", "in", Arrays.asList("published", "grayrelease"));

        DynamicObjectCollection rows = QueryServiceHelper.query("tctb_overseastax_license",
                "id,taxationsys,checktype,state,taxcategory,functiontype,country",
                new QFilter[]{taxationSysFilter, stateQfilter});
        return rows;
    }
}
