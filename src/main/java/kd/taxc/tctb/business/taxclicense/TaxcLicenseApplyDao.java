/*
 * Queries licence application bills (tctb_license_apply). Bills are fetched by id, or as
 * in-progress bills that hold any of the given licences; the in-progress ones can be loaded whole
 * or only checked for existence.
 */
package kd.taxc.tctb.business.taxclicense;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 许可申请-数据库层
 */
public class TaxcLicenseApplyDao {

    private static final String TCTB_LICENSE_APPLY = "tctb_license_apply";

    /**
     * 在途的申请单：暂存(A)或已提交(B)，尚未审核
     */
    private static final List<String> ON_THE_WAY_STATUS = Arrays.asList("A", "B");

    public static DynamicObject[] queryTaxLicenseApplyByIds(List<Long> ids, String selectFields, String orderBy) {
        return BusinessDataServiceHelper.load(TCTB_LICENSE_APPLY, selectFields, new QFilter[]{new QFilter("id", "in", ids)}, orderBy);
    }

    /**
     * 在途的、含有任一许可分录的申请单
     */
    public static DynamicObject[] queryOnTheWayLicenseApply(List<Long> licenseIds, String selectFields) {
        // Uses the same filters as the existence check below, so both agree on which bills count
        // as in progress.
        return BusinessDataServiceHelper.load(TCTB_LICENSE_APPLY, selectFields, onTheWayFilters(licenseIds));
    }

    public static boolean checkOnTheWayLicenseApply(List<Long> licenseIds) {
        // Reads only the id field; the result is true when at least one in-progress bill holds any
        // of the licences.
        return !QueryServiceHelper.query(TCTB_LICENSE_APPLY, "id", onTheWayFilters(licenseIds)).isEmpty();
    }

    private static QFilter[] onTheWayFilters(List<Long> licenseIds) {
        // The two filters in the array apply together: the bill status must be A or B, and an
        // entry's licenseid must be in the list.
        return new QFilter[]{new QFilter("billstatus", "in", ON_THE_WAY_STATUS), new QFilter("entryentity.licenseid", "in", licenseIds)};
    }
}
