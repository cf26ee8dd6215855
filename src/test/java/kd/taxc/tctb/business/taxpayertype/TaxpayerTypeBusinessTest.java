package kd.taxc.tctb.business.taxpayertype;

import static kd.taxc.tctb.business.OrmData.save;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.Store;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class TaxpayerTypeBusinessTest {

    /**
     * Reloaded tax mains in creation order. JUnit's default per-method lifecycle gives each test a
     * fresh list, and the list's size numbers the orgs O0, O1 and so on, so org numbers never
     * repeat within a test.
     */
    private final List<DynamicObject> mains = new ArrayList<>();
    /**
     * Effective date for each tax main, keyed by the main's id rather than the org's id; a null
     * date is stored as given.
     */
    private final Map<Long, String> effective = new HashMap<>();

    @BeforeEach
    void clean() {
        // Each test counts on seeing only the orgs, mains and versions it saved itself.
        Store.clear();
    }


    /** An org whose taxpayer type reads orgType, with a tax main whose VAT card has cardType and enable. */
    private Long org(String orgType, String cardType, String enable, String effectiveDate) {
        Long org = (Long) save("bos_org", "number", "O" + mains.size(), "taxpayertype", orgType).getPkValue();
        DynamicObject main = BusinessDataServiceHelper.newDynamicObject("tctb_tax_main");
        main.set("orgid", org);
        DynamicObject card = main.getDynamicObjectCollection("categoryentryentity").addNew();
        card.set("taxtype", "zzs");
        card.set("taxpayertype", cardType);
        card.set("enable", enable);
        SaveServiceHelper.save(new DynamicObject[]{main});
        mains.add(BusinessDataServiceHelper.loadSingle(main.getPkValue(), "tctb_tax_main"));
        effective.put((Long) main.getPkValue(), effectiveDate);
        return org;
    }

    private static DynamicObject ver(Long org, int ver, String endDateAfter) {
        DynamicObject v = BusinessDataServiceHelper.newDynamicObject("tctb_tax_ver_normal");
        v.set("org", org);
        v.set("taxtype", "zzs");
        v.set("ver", ver);
        DynamicObject row = v.getDynamicObjectCollection("entryentity").addNew();
        // A null end date makes a row that changes taxpayertype and carries no new value. Any
        // other value, including an empty string, makes a taxenddate change that carries that
        // value.
        row.set("modifycontexttitleysjbs", endDateAfter == null ? "taxpayertype" : "taxenddate");
        row.set("modifycontexafter", endDateAfter);
        SaveServiceHelper.save(new DynamicObject[]{v});
        return v;
    }

    private static String orgType(Long org) {
        return BusinessDataServiceHelper.loadSingle(org, "bos_org").getString("taxpayertype");
    }

    @Test
    void changedEnabledVatTypeReachesTheOrgOnceInEffect() {
        Long noVersion = org("2", "ybnsr", "1", null);
        Long disabled = org("", "ybnsr", "0", "2020-01-01");
        Long due = org("1", "xgmnsr", "1", "2020-01-01");
        ver(due, 1, "2020-01-01");
        Long future = org("1", "xgmnsr", "1", "2099-01-01");
        ver(future, 1, "2099-01-01");
        Long noDates = org("2", "ybnsr", "1", null);
        ver(noDates, 1, "");
        // the latest version has no end-date change, so nothing is pushed
        Long latestWithoutEnd = org("1", "xgmnsr", "1", "2020-01-01");
        ver(latestWithoutEnd, 1, "2020-01-01");
        ver(latestWithoutEnd, 2, null);

        TaxpayerTypeBusiness.updateTaxpayerType(mains, effective);

        // No version and no effective date: the enabled ybnsr card turns org type 2 into 1.
        assertEquals("1", orgType(noVersion));
        // The card is disabled, so the org keeps its empty type even though its effective date has
        // passed.
        assertEquals("", orgType(disabled));
        // A past effective date plus a matching end-date change: the xgmnsr card is written to the
        // org as 2.
        assertEquals("2", orgType(due));
        // Same setup as due but with a far-future effective date, so the type stays 1.
        assertEquals("1", orgType(future));
        // An empty end date and no effective date still let the ybnsr card through, just as for
        // noVersion.
        assertEquals("1", orgType(noDates));
        assertEquals("1", orgType(latestWithoutEnd));
    }

    @Test
    void latestVatVersionPerOrgAndTheOrgsTaxpayerType() {
        Long a = (Long) save("bos_org", "number", "A", "taxpayertype", "1").getPkValue();
        Long b = (Long) save("bos_org", "number", "B", "taxpayertype", "2").getPkValue();
        Long c = (Long) save("bos_org", "number", "C").getPkValue();
        // Versions for a are saved out of order (2, 3, 1), so the expected maximum is not simply
        // the last one saved.
        ver(a, 2, null);
        DynamicObject a3 = ver(a, 3, null);
        ver(a, 1, null);
        DynamicObject b1 = ver(b, 1, null);
        // A version of another tax type (qysds) with a higher number than b1; the assert on b
        // expects it to be ignored.
        save("tctb_tax_ver_normal", "org", b, "taxtype", "qysds", "ver", 9);

        Map<Long, Optional<DynamicObject>> max = TaxpayerTypeBusiness.getMaxVerMap(List.of(a, b, c));
        assertEquals(a3.getPkValue(), max.get(a).get().getPkValue());
        assertEquals(b1.getPkValue(), max.get(b).get().getPkValue());
        // An org with no VAT versions is missing from the map (get gives null); it is not mapped
        // to an empty Optional.
        assertNull(max.get(c));

        // Org type 1 maps to ybnsr and 2 to xgmnsr. An org with no type and a null org both give
        // null.
        assertEquals("ybnsr", TaxpayerTypeBusiness.getTaxPayerType(BusinessDataServiceHelper.loadSingle(a, "bos_org")));
        assertEquals("xgmnsr", TaxpayerTypeBusiness.getTaxPayerType(BusinessDataServiceHelper.loadSingle(b, "bos_org")));
        assertNull(TaxpayerTypeBusiness.getTaxPayerType(BusinessDataServiceHelper.loadSingle(c, "bos_org")));
        assertNull(TaxpayerTypeBusiness.getTaxPayerType(null));
    }
}
