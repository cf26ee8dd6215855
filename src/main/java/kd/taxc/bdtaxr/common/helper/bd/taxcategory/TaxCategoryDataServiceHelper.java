/*
 * Loads tax categories with a fixed set of fields. It starts from an always-true filter so that
 * the id and enable conditions can each be added alone.
 */
package kd.taxc.bdtaxr.common.helper.bd.taxcategory;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * Reads tax categories (bd_taxcategory).
 */
public class TaxCategoryDataServiceHelper {

    private static final String BD_TAXCATEGORY = "bd_taxcategory";

    /**
     * Null ids read every category; disabled ones only when asked for.
     */
    public static TaxResult<List<DynamicObject>> queryTaxCategoryByIds(List<Long> ids, boolean isIncludeDisable) {
        // This filter matches every row, so null ids with disabled categories included read the
        // whole table.
        QFilter filter = QFilter.of("1 = 1");
        if (ids != null) {
            filter.and(new QFilter("id", "in", ids));
        }
        if (!isIncludeDisable) {
            // An enable value of "1" marks an enabled category.
            filter.and(new QFilter("enable", "=", "1"));
        }
        DynamicObject[] categories = BusinessDataServiceHelper.load(BD_TAXCATEGORY, "id,number,name,status,enable", filter.toArray());
        return TaxResult.success(Arrays.asList(categories));
    }
}
