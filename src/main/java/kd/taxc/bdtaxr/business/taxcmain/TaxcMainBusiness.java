package kd.taxc.bdtaxr.business.taxcmain;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Filters on tax mains (tctb_tax_main) shared by the tax modules.
 */
public class TaxcMainBusiness {

    /**
     * The tax mains that pass every check asked for: the org's tax view (taxorg) enabled, the bill
     * audited ("C") and in force (status "1"), the org the taxpayer; and, when a taxation system is
     * given, of that system.
     */
    public static List<DynamicObject> filterCommonBatch(List<DynamicObject> dyns, boolean isOrgViewEnable, boolean isAudit,
            boolean isTaxpayer, Long taxationsysId) {
        List<DynamicObject> list = new ArrayList<>(dyns.size());
        for (DynamicObject dyn : dyns) {
            if (dyn == null) {
                continue;
            }
            DynamicObject taxorg = dyn.getDynamicObject("taxorg");
            if (isOrgViewEnable && (taxorg == null || !"1".equals(taxorg.getString("status")))) {
                continue;
            }
            if (isAudit && !("C".equals(dyn.getString("billstatus")) && "1".equals(dyn.getString("status")))) {
                continue;
            }
            if (isTaxpayer && !dyn.getBoolean("istaxpayer")) {
                continue;
            }
            if (taxationsysId == null || taxationsysId.equals(dyn.getLong("taxationsys.id"))) {
                list.add(dyn);
            }
        }
        return list;
    }

    /**
     * The tax mains whose "registered address is the declaration address" flag equals the given one.
     */
    public static List<DynamicObject> filterIsRegisterPlaceBatch(List<DynamicObject> dyns, boolean isRegisterPlace) {
        List<DynamicObject> list = new ArrayList<>(dyns.size());
        for (DynamicObject dyn : dyns) {
            if (dyn.getBoolean("registerplace") == isRegisterPlace) {
                list.add(dyn);
            }
        }
        return list;
    }
}
