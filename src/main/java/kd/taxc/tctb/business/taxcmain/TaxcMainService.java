package kd.taxc.tctb.business.taxcmain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

/**
 * Checks and filters on tax mains (tctb_tax_main). A tax main is in force when its bill is audited
 * ("C") and its status is "1"; its org's view is enabled when its tax org (taxorg) has status "1";
 * a tax-type card (categoryentryentity) is enabled when its enable is "1". Null tax mains pass no
 * check.
 */
public class TaxcMainService {

    private static final String CARD = "categoryentryentity";

    /** What a taxpayer's tax main must have filled in; all in TaxcMainConstant.TAXC_MAIN_TAXPAYER_MUST_INPUT. */
    private static final String[] TAXPAYER_MUST_INPUT = {"taxpayer", "unifiedsocialcode", "taxoffice"};

    public static Boolean orgViewEnbale(DynamicObject obj) {
        return pass(obj, true, false, false, null);
    }

    public static boolean isBillStatusAndStatus(DynamicObject obj, Long taxationsysId) {
        return pass(obj, false, true, false, taxationsysId);
    }

    public static boolean isBillStatusAndStatusAndIsTaxPayer(DynamicObject obj, Long taxationsysId) {
        return pass(obj, false, true, true, taxationsysId);
    }

    public static boolean isTaxPayer(DynamicObject obj, Long taxationsysId) {
        return pass(obj, false, false, true, taxationsysId);
    }

    public static boolean isTras(DynamicObject obj) {
        return obj != null && obj.getBoolean("istras");
    }

    /**
     * In force, the taxpayer, and its card of the tax type enabled for a general taxpayer (ybnsr).
     */
    public static Boolean isBillStatusAndStatusAndIsTaxPayerAndYbnsr(DynamicObject obj, String taxtype, Long taxationsysId) {
        DynamicObject card = enabledCard(obj, taxtype);
        return isBillStatusAndStatusAndIsTaxPayer(obj, taxationsysId) && card != null && "ybnsr".equals(card.getString("taxpayertype"));
    }

    /**
     * In force with its card of the tax type enabled.
     */
    public static Boolean taxTypeIsEnbale(DynamicObject obj, String taxtype, Long taxationsysId) {
        return isBillStatusAndStatus(obj, taxationsysId) && enabledCard(obj, taxtype) != null;
    }

    public static DynamicObject[] filterOrgViewEnbale(DynamicObject[] docs) {
        return filter(docs, TaxcMainService::orgViewEnbale);
    }

    public static DynamicObject[] filterBillStatusAndStatus(DynamicObject[] docs, Long taxationsysId) {
        return filter(docs, d -> isBillStatusAndStatus(d, taxationsysId));
    }

    /**
     * With isIncludeTaxationsys false a tax main of any taxation system passes.
     */
    public static DynamicObject[] filterBillStatusAndStatus(DynamicObject[] docs, Long taxationsysId, boolean isIncludeTaxationsys) {
        return filterBillStatusAndStatus(docs, isIncludeTaxationsys ? taxationsysId : null);
    }

    public static DynamicObject[] filterBillStatusAndStatusAndIsTaxPayer(DynamicObject[] docs, Long taxationsysId) {
        return filter(docs, d -> isBillStatusAndStatusAndIsTaxPayer(d, taxationsysId));
    }

    public static DynamicObject[] filterBillStatusAndStatusAndIsTaxPayer(DynamicObject[] docs, Long taxationsysId,
            boolean isIncludeTaxationsys) {
        return filterBillStatusAndStatusAndIsTaxPayer(docs, isIncludeTaxationsys ? taxationsysId : null);
    }

    public static DynamicObject[] filterBillStatusAndStatusAndIsTras(DynamicObject[] docs, Long taxationsysId) {
        return filter(docs, d -> isBillStatusAndStatus(d, taxationsysId) && isTras(d));
    }

    public static DynamicObject[] filterBillStatusAndStatusAndIsTaxPayerAndFinancialstatement(DynamicObject[] docs, Long taxationsysId) {
        return filter(docs, d -> isBillStatusAndStatusAndIsTaxPayer(d, taxationsysId) && d.getBoolean("financialstatement"));
    }

    public static DynamicObject[] filterTaxPayer(DynamicObject[] docs, Long taxationsysId) {
        return filter(docs, d -> isTaxPayer(d, taxationsysId));
    }

    /**
     * In force with its card of the tax type enabled; with isTaxpayer, the taxpayer as well.
     */
    public static DynamicObject[] filterBillStatusAndStatusWithTaxtype(DynamicObject[] docs, Long taxationsysId, String taxtype,
            boolean isTaxpayer) {
        return filter(docs, d -> pass(d, false, true, isTaxpayer, taxationsysId) && enabledCard(d, taxtype) != null);
    }

    /**
     * Taxpayers with a card of the tax type; isAudit asks the tax main to be in force as well,
     * isEnable the card to be enabled.
     */
    public static DynamicObject[] filterIsTaxpayerWithTaxtype(DynamicObject[] docs, Long taxationsysId, String taxtype,
            boolean isAudit, boolean isEnable) {
        return filter(docs, d -> pass(d, false, isAudit, true, taxationsysId)
                && d.getDynamicObjectCollection(CARD).stream().anyMatch(c -> taxtype.equals(c.getString("taxtype"))
                        && (!isEnable || "1".equals(c.getString("enable")))));
    }

    /**
     * Tax mains (of overseas taxation systems, whose cards are by tax category) in force with an
     * enabled card of the category; with isTaxpayer, the taxpayer as well.
     */
    public static DynamicObject[] filterBillStatusAndStatusForHws(DynamicObject[] docs, Long taxationsysId, Long categoryId,
            boolean isTaxpayer) {
        return filter(docs, d -> pass(d, false, true, isTaxpayer, taxationsysId) && d.getDynamicObjectCollection(CARD).stream()
                .anyMatch(c -> "1".equals(c.getString("enable")) && categoryId != null && categoryId.equals(c.getLong("category.id"))));
    }

    /**
     * Tax mains of any of the taxation systems in force; with isTaxpayer, the taxpayer as well.
     */
    public static DynamicObject[] filterBillStatusAndStatusForHws(DynamicObject[] docs, List<Long> taxationsysIds, boolean isTaxpayer) {
        return filter(docs, d -> pass(d, false, true, isTaxpayer, null) && taxationsysIds.contains(d.getLong("taxationsys.id")));
    }

    /**
     * For each loaded tax main, keyed by its org: each card's tax type and whether it is enabled
     * in a tax main in force.
     */
    public static Map<Long, Map<String, Boolean>> filterTaxTypeIsEnbale(DynamicObject[] docs, Long taxationsysId) {
        Map<Long, Map<String, Boolean>> result = new HashMap<>(docs.length);
        for (DynamicObject doc : docs) {
            boolean inForce = isBillStatusAndStatus(doc, taxationsysId);
            Map<String, Boolean> cards = result.computeIfAbsent(doc.getLong("orgid.id"), k -> new HashMap<>(16));
            for (DynamicObject card : doc.getDynamicObjectCollection(CARD)) {
                cards.put(card.getString("taxtype"), inForce && "1".equals(card.getString("enable")));
            }
        }
        return result;
    }

    /**
     * For a taxpayer's tax main, the message naming the must-input fields left empty; null when
     * there are none or it is not the taxpayer's.
     */
    public static String checkTaxPayerMustInput(DynamicObject obj) {
        if (!obj.getBoolean("istaxpayer")) {
            return null;
        }
        List<String> empty = new ArrayList<>();
        for (String field : TAXPAYER_MUST_INPUT) {
            String value = obj.getString(field);
            if (value == null || value.trim().isEmpty() || "0".equals(value)) {
                empty.add(obj.getDynamicObjectType().getProperty(field).getDisplayName().toString());
            }
        }
        if (empty.isEmpty()) {
            return null;
        }
        return String.format(ResManager.loadKDString("纳税主体“%1$s”的%2$s未填写。", "TaxcMainService_0", "taxc-tctb-business"),
                obj.getDynamicObject("taxorg").getString("name"), String.join("、", empty));
    }

    /**
     * The tax main's dimension: its tax org and taxation system.
     */
    public static String getTaxcMainDimKey(DynamicObject obj) {
        return obj.getLong("taxorg.id") + "_" + obj.getLong("taxationsys.id");
    }

    private static boolean pass(DynamicObject obj, boolean isOrgViewEnable, boolean isAudit, boolean isTaxpayer, Long taxationsysId) {
        return obj != null && !kd.taxc.bdtaxr.business.taxcmain.TaxcMainBusiness
                .filterCommonBatch(Collections.singletonList(obj), isOrgViewEnable, isAudit, isTaxpayer, taxationsysId).isEmpty();
    }

    private static DynamicObject enabledCard(DynamicObject obj, String taxtype) {
        if (obj == null) {
            return null;
        }
        return obj.getDynamicObjectCollection(CARD).stream()
                .filter(c -> taxtype.equals(c.getString("taxtype")) && "1".equals(c.getString("enable"))).findFirst().orElse(null);
    }

    private static DynamicObject[] filter(DynamicObject[] docs, Predicate<DynamicObject> keep) {
        List<DynamicObject> list = new ArrayList<>();
        if (docs != null) {
            for (DynamicObject doc : docs) {
                if (keep.test(doc)) {
                    list.add(doc);
                }
            }
        }
        return list.toArray(new DynamicObject[0]);
    }
}
