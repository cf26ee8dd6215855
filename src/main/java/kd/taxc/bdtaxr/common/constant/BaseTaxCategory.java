package kd.taxc.bdtaxr.common.constant;

/**
 * Ids of the base tax categories (bd_taxcategory).
 */
public class BaseTaxCategory {

    /** VAT. */
    public static final Long ZZS = 1L;
}
