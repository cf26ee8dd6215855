/*
 * Loads tax mains by org id, org number, org name, taxpayer, social credit code, tax office, org
 * attribute or tax category, and also loads card version records. Single-record lookups go through
 * loadSingle and multi-row ones through load, and both take the field list the caller chooses.
 * Most lookups add a taxationsys condition, which narrows them to one taxation system.
 */
package kd.taxc.tctb.business.taxcmain;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Loads tax mains (tctb_tax_main) and the version records of their cards (tctb_tax_ver_normal).
 * Unless said otherwise, each lookup is within one taxation system.
 */
public class TaxcMainDao {

    private static final String TAX_MAIN = "tctb_tax_main";

    private static final String TAX_VER = "tctb_tax_ver_normal";

    /**
     * Returns one tax main of the org; the org filter is handed to loadSingle, which adds the
     * taxationsys condition.
     */
    public static DynamicObject loadTaxcMainFormDBByOrgId(String fields, Long orgId, Long taxationsysId) {
        return loadSingle(fields, new QFilter("orgid", QCP.equals, orgId), taxationsysId);
    }

    /**
     * Matches on the org's number through the orgid reference, not on the id itself.
     */
    public static DynamicObject loadTaxcMainFormDBByOrgNum(String fields, String orgNum, Long taxationsysId) {
        return loadSingle(fields, new QFilter("orgid.number", QCP.equals, orgNum), taxationsysId);
    }

    public static DynamicObject loadTaxcMainFormDBByOrgName(String fields, String orgName, Long taxationsysId) {
        return loadSingle(fields, new QFilter("orgid.name", QCP.equals, orgName), taxationsysId);
    }

    /**
     * Compares the taxpayer field for exact equality with the given string.
     */
    public static DynamicObject loadTaxcMainFormDBByTaxpayer(String fields, String taxpayer, Long taxationsysId) {
        return loadSingle(fields, new QFilter("taxpayer", QCP.equals, taxpayer), taxationsysId);
    }

    public static DynamicObject loadTaxcMainFormDBByUnifiedsocialCode(String fields, String unifiedsocialcode, Long taxationsysId) {
        return loadSingle(fields, new QFilter("unifiedsocialcode", QCP.equals, unifiedsocialcode), taxationsysId);
    }

    public static DynamicObject[] loadTaxcMainFormDBByOrgIds(String fields, List<Long> orgIds, Long taxationsysId) {
        // Delegates with the flag set to true, so the result is limited to the one taxation
        // system.
        return loadTaxcMainFormDBByOrgIds(fields, orgIds, taxationsysId, true);
    }

    /**
     * With isIncludeTaxationsys false the tax mains of every taxation system are loaded.
     */
    public static DynamicObject[] loadTaxcMainFormDBByOrgIds(String fields, List<Long> orgIds, Long taxationsysId,
            boolean isIncludeTaxationsys) {
        QFilter filter = new QFilter("orgid", QCP.in, orgIds);
        if (isIncludeTaxationsys) {
            filter.and("taxationsys", QCP.equals, taxationsysId);
        }
        return load(fields, filter);
    }

    /**
     * The tax mains with a card of the tax category.
     */
    public static DynamicObject[] loadTaxcMainFormDBByOrgIds(String fields, List<Long> orgIds, Long taxationsysId, Long categoryId) {
        // The category condition goes through the card entry path categoryentryentity.category, so
        // a tax main matches when any of its card rows has that category.
        return load(fields, new QFilter("orgid", QCP.in, orgIds).and("taxationsys", QCP.equals, taxationsysId)
                .and("categoryentryentity.category", QCP.equals, categoryId));
    }

    /**
     * The tax mains of any of the taxation systems with a card of any of the tax categories.
     */
    public static DynamicObject[] loadTaxcMainFormDBByOrgIds(String fields, List<Long> orgIds, List<Long> taxationsysIds,
            List<Long> categoryIds) {
        // All three conditions use "in" and are joined with and: the org, the taxation system and
        // one card row's category must each lie in their lists.
        return load(fields, new QFilter("orgid", QCP.in, orgIds).and("taxationsys", QCP.in, taxationsysIds)
                .and("categoryentryentity.category", QCP.in, categoryIds));
    }

    public static DynamicObject[] loadTaxcMainFormDBByOrgNums(String fields, List<String> orgNums, Long taxationsysId) {
        return load(fields, new QFilter("orgid.number", QCP.in, orgNums).and("taxationsys", QCP.equals, taxationsysId));
    }

    public static DynamicObject[] loadTaxcMainFormDBByUnifiedsocialCodes(String fields, List<String> unifiedsocialcodes,
            Long taxationsysId) {
        return load(fields, new QFilter("unifiedsocialcode", QCP.in, unifiedsocialcodes).and("taxationsys", QCP.equals, taxationsysId));
    }

    /**
     * Returns every tax main of one tax office within the taxation system.
     */
    public static DynamicObject[] loadTaxcMainFormDBByTaxOfficeId(String fields, Long taxofficeId, Long taxationsysId) {
        return load(fields, new QFilter("taxoffice", QCP.equals, taxofficeId).and("taxationsys", QCP.equals, taxationsysId));
    }

    public static DynamicObject[] loadTaxcMainFormDBByTaxOfficeIds(String fields, List<Long> taxofficeIds, Long taxationsysId) {
        return load(fields, new QFilter("taxoffice", QCP.in, taxofficeIds).and("taxationsys", QCP.equals, taxationsysId));
    }

    /**
     * Filters on the orgattr field alone, whatever the org.
     */
    public static DynamicObject[] loadTaxcMainFormDBByOrgAttrIds(String fields, List<Long> orgAttrIds, Long taxationsysId) {
        return load(fields, new QFilter("orgattr", QCP.in, orgAttrIds).and("taxationsys", QCP.equals, taxationsysId));
    }

    /**
     * This overload also requires the org to be in the given list, besides matching the attribute.
     */
    public static DynamicObject[] loadTaxcMainFormDBByOrgAttrIds(String fields, List<Long> orgIds, List<Long> orgAttrIds,
            Long taxationsysId) {
        return load(fields, new QFilter("orgid", QCP.in, orgIds).and("orgattr", QCP.in, orgAttrIds)
                .and("taxationsys", QCP.equals, taxationsysId));
    }

    public static DynamicObject[] loadTaxcMainFormDB(String fields, Long taxationsysId) {
        return load(fields, new QFilter("taxationsys", QCP.equals, taxationsysId));
    }

    /**
     * With isIncludeTaxationsys false every tax main is loaded.
     */
    public static DynamicObject[] loadTaxcMainFormDB(String fields, Long taxationsysId, boolean isIncludeTaxationsys) {
        // When the flag is false, taxationsysId is not read at all.
        return load(fields, isIncludeTaxationsys ? new QFilter("taxationsys", QCP.equals, taxationsysId) : null);
    }

    public static DynamicObject[] loadTaxcMainFormDB(String fields, Long taxationsysId, Long categoryId) {
        // Returns the tax mains of the system that have a card row of the category, for any org.
        return load(fields, new QFilter("taxationsys", QCP.equals, taxationsysId).and("categoryentryentity.category", QCP.equals, categoryId));
    }

    /**
     * Whole tax mains of the orgs in every taxation system; a null list loads all.
     */
    public static DynamicObject[] loadTaxcMainByOrgIds(List<Long> orgIds) {
        // A null field list loads every field; for a null org list, the null filter is placed
        // inside the array.
        return BusinessDataServiceHelper.load(TAX_MAIN, null, new QFilter[]{orgIds == null ? null : new QFilter("orgid", QCP.in, orgIds)});
    }

    /**
     * The version records of the org's card of the tax type, newest modify date first.
     */
    public static DynamicObject[] loadTaxVer(Long orgId, String tax) {
        // The tax type is compared as a string on taxtype; unlike the tax main lookups, there is
        // no taxation system condition.
        QFilter filter = new QFilter("org", QCP.equals, orgId).and("taxtype", QCP.equals, tax);
        // Each version record carries its entry rows with the changed item's before and after
        // values and codes.
        return BusinessDataServiceHelper.load(TAX_VER, "id,org,taxtype,ver,modifydate,entryentity.modifycontexttitleysjbs,"
                + "entryentity.modifycontexbefore,entryentity.modifycontexafter,entryentity.modifycontexbeforecode,"
                + "entryentity.modifycontexaftercode", new QFilter[]{filter}, "modifydate desc");
    }

    private static DynamicObject loadSingle(String fields, QFilter filter, Long taxationsysId) {
        // Appends the taxationsys condition to the caller's filter, so every single-record lookup
        // is scoped to one taxation system.
        return BusinessDataServiceHelper.loadSingle(TAX_MAIN, fields, new QFilter[]{filter.and("taxationsys", QCP.equals, taxationsysId)});
    }

    private static DynamicObject[] load(String fields, QFilter filter) {
        // All multi-row tax main lookups pass through here with the caller's fields and no sort
        // order.
        return BusinessDataServiceHelper.load(TAX_MAIN, fields, new QFilter[]{filter});
    }
}
