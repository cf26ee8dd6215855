package kd.taxc.bdtaxr.common.helper.tpo.tcct;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * The consumption-tax items and rates (tpo_tcct_taxrateentry) with their tax points.
 */
public class TpoTcctTaxrateentryServiceHelper {

    private static final String TCCT_TAXRATEENTRY = "tpo_tcct_taxrateentry";

    /**
     * Every consumption-tax item; a failed query gives a failed result with its message.
     */
    public static TaxResult<List<DynamicObject>> querTcctTaxrateentry() {
        try {
            return TaxResult.success(Arrays.asList(BusinessDataServiceHelper.load(TCCT_TAXRATEENTRY, "id,number,name,taxpoint", null)));
        } catch (RuntimeException e) {
            return TaxResult.fail(e.getMessage());
        }
    }
}
