/*
 * Each query builds one filter on tax-org ids, narrowed by the taxpayer flag or a taxation system
 * where asked. load then reads the matching tax orgs in one call and always wraps them in a
 * successful TaxResult.
 */
package kd.taxc.bdtaxr.common.helper.bastax.taxcorg;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * Reads tax orgs (bastax_taxorg, whose id is the org's id) with their taxation-system entries.
 */
public class TaxcOrgDataServiceHelper {

    private static final String BASTAX_TAXORG = "bastax_taxorg";

    /**
     * Because a tax org's id is its org's id, org ids can be passed here.
     */
    public static TaxResult<List<DynamicObject>> queryTaxcOrgByIds(List<Long> ids, String selectFields) {
        return load(selectFields, new QFilter("id", "in", ids));
    }

    public static TaxResult<List<DynamicObject>> queryTaxcOrgByOrgIdsAndIsTaxpayer(List<Long> orgIds, String selectFields) {
        return load(selectFields, new QFilter("id", "in", orgIds).and("istaxpayer", "=", true));
    }

    /**
     * A null taxation system matches every one; isTaxpayer keeps only taxpayer orgs.
     */
    public static TaxResult<List<DynamicObject>> queryTaxcOrgByOrgIdsAndTaxationsysId(List<Long> orgIds, Long taxationsysId,
                                                                                     boolean isTaxpayer) {
        QFilter filter = new QFilter("id", "in", orgIds);
        if (taxationsysId != null) {
            // Matches on the taxation-system field of the tax org's entry rows.
            filter.and("entryentity.entry_taxationsys", "=", taxationsysId);
        }
        if (isTaxpayer) {
            filter.and("istaxpayer", "=", true);
        }
        // Unlike the other two queries, this one passes no field list, so callers cannot narrow
        // what is read.
        return load(null, filter);
    }

    private static TaxResult<List<DynamicObject>> load(String selectFields, QFilter filter) {
        // Arrays.asList returns a fixed-size list backed by the loaded array, so callers cannot
        // add or remove items.
        return TaxResult.success(Arrays.asList(BusinessDataServiceHelper.load(BASTAX_TAXORG, selectFields, filter.toArray())));
    }
}
