/*
 * Each field list below starts from BASE_FILEDS, directly or through TAXC_MAIN_CARD_FILED, so any
 * tax main loaded with one of them has the fields that TaxcMainBusiness.filterCommonBatch reads.
 * Card lists then add the categoryentryentity fields, and some add the entry of one tax type.
 */
package kd.taxc.bdtaxr.common.constant.tctb;

/**
 * Field lists of the tax main (tctb_tax_main) for its loaders, and the tax-type codes of its cards
 * (categoryentryentity.taxtype).
 */
public class TaxcMainConstant {

    /**
     * These codes are matched against categoryentryentity.taxtype, which every card list below
     * loads.
     */
    public static final String TAXTYPE_ZZS = "zzs";
    public static final String TAXTYPE_QYSDS = "qysds";
    public static final String TAXTYPE_SZYS = "szys";
    public static final String TAXTYPE_YHS = "yhs";
    public static final String TAXTYPE_XFS = "xfs";
    public static final String TAXTYPE_HJBHS = "hjbhs";
    public static final String TAXTYPE_QTSF = "qtsf";
    public static final String TAXTYPE_GRSDS = "grsds";
    public static final String TAXTYPE_FJSF = "fjsf";
    public static final String TAXTYPE_FCSCZTDSYS = "fcscztdsys";
    public static final String TAXTYPE_TDZZS = "tdzzs";

    /** Enough for the view, status and taxpayer checks. */
    public static final String BASE_FILEDS = "id,number,orgid,taxorg,taxationsys,billstatus,status,istaxpayer";

    /**
     * Each suffix starts with a comma so the joined string stays a valid field list. This is the
     * only list here with registerplace, which filterIsRegisterPlaceBatch reads.
     */
    public static final String TAXC_MAIN_BASE_INFO_FILED = BASE_FILEDS
            + ",taxpayer,unifiedsocialcode,taxoffice,orgattr,istras,financialstatement,registerplace,taxjurisdiction";

    public static final String TAXC_MAIN_CARD_FILED = BASE_FILEDS
            + ",categoryentryentity.taxtype,categoryentryentity.enable,categoryentryentity.taxpayertype";

    /**
     * Adds the category of each card row to the plain card fields.
     */
    public static final String TAXC_MAIN_CARD_FILED_HWS = TAXC_MAIN_CARD_FILED + ",categoryentryentity.category";

    /**
     * Loads the yhsentity rows with their effective and expiry dates.
     */
    public static final String TAXC_MAIN_CARD_FILED_YHS = TAXC_MAIN_CARD_FILED
            + ",yhsentity.taxrate,yhsentity.zszm,yhsentity.declaretype,yhsentity.period,yhsentity.isverify,yhsentity.hdrate"
            + ",yhsentity.effectivedate,yhsentity.expirydate";

    public static final String TAXC_MAIN_CARD_FILED_XFS = TAXC_MAIN_CARD_FILED + ",xfsentity";

    /**
     * The same fields as TAXC_MAIN_CARD_FILED, so this tax type adds no entry of its own.
     */
    public static final String TAXC_MAIN_CARD_FILED_HJBHS = TAXC_MAIN_CARD_FILED;

    public static final String TAXC_MAIN_CARD_FILED_QTSF = TAXC_MAIN_CARD_FILED + ",qtsfentity";

    /**
     * Also identical to TAXC_MAIN_CARD_FILED.
     */
    public static final String TAXC_MAIN_CARD_FILED_GRSDS = TAXC_MAIN_CARD_FILED;

    /** Loaded for the taxpayer must-input check: the base fields and those a taxpayer must fill in. */
    public static final String TAXC_MAIN_TAXPAYER_MUST_INPUT = BASE_FILEDS + ",taxpayer,unifiedsocialcode,taxoffice";
}
