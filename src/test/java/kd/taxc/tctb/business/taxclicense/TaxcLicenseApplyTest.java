/*
 * Exercises TaxcLicenseApplyService against data saved by LicenseData: two tax orgs, a licence in
 * status "A" for org and one in status "B" for other, both in taxation system 1 and group 38. The
 * first test builds application bills and asserts which of them the code, in-progress and seat
 * checks flag. The second runs the two sync methods on a bill in status "C" and reads back the
 * licence rows and tax orgs they update.
 */
package kd.taxc.tctb.business.taxclicense;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.taxc.tctb.business.OrmData;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.license.LicenseGroupUtil;

/** Licence applications: their checks, and the licences and tax orgs they update. */
class TaxcLicenseApplyTest {

    /**
     * Has code C1 in taxation system 1, matching its licence.
     */
    private long org;
    /**
     * Has a code only in taxation system 2, so it lacks one for system 1, which both licences use.
     */
    private long other;
    private DynamicObject applied;
    private DynamicObject granted;

    @BeforeEach
    void clean() {
        LicenseData.reset();
        org = LicenseData.taxOrg("C1", 1L, "C1");
        other = LicenseData.taxOrg("C2", 2L, "S2");
        applied = LicenseData.license(org, 38L, "", 1L, "C1", "A");
        granted = LicenseData.license(other, 38L, "", 1L, "", "B");
    }

    private static Object id(DynamicObject obj) {
        return obj.getPkValue();
    }

    @Test
    void applicationChecks() {
        DynamicObject both = LicenseData.apply("A", org, 1L, id(applied), "A", other, 1L, id(granted), "B");
        DynamicObject apply = LicenseData.apply("A", org, 1L, id(applied), "A");
        DynamicObject cancel = LicenseData.apply("C", other, 1L, id(granted), "B");
        // Points at licence id 42, which no saved row has.
        DynamicObject solo = LicenseData.apply("C", org, 1L, 42L, "A");

        // the other org has no code in taxation system 1
        assertEquals(Set.of(id(both)), TaxcLicenseApplyService.checkUnifiedsocialcode(List.of(both, apply)).keySet());

        // Passing only apply still reports both, which has an entry for the same licence, and each
        // hit carries a message.
        Map<Long, Optional<String>> onTheWay = TaxcLicenseApplyService.checkOnTheWay(new ArrayList<>(List.of(apply)));
        assertEquals(Set.of(id(apply), id(both)), onTheWay.keySet());
        assertTrue(onTheWay.values().stream().allMatch(Optional::isPresent));
        // A licence id with no saved row yields the bill's id with no message.
        assertEquals(Map.of(id(solo), Optional.empty()), TaxcLicenseApplyService.checkOnTheWay(new ArrayList<>(List.of(solo))));
        // cancel also points at granted but has bill status "C", so only both is returned.
        assertEquals(List.of(id(both)), Arrays.stream(TaxcLicenseApplyService.queryOnTheWayLicenseApply(List.of((Long) id(granted))))
                .map(DynamicObject::getPkValue).toList());
        // Rows come back as apply then both, not in the order the ids were given.
        assertEquals(List.of(id(apply), id(both)), Arrays.stream(TaxcLicenseApplyService.queryTaxLicenseApplyByIds(List.of((Long) id(both), (Long) id(apply))))
                .map(DynamicObject::getPkValue).toList());

        // nothing is purchased and one seat is used
        assertTrue(TaxcLicenseApplyService.checkLicenseEnough(new DynamicObject[]{apply}).isPresent());
        // The cancel bill, with its single entry on the granted licence, reports no shortage.
        assertFalse(TaxcLicenseApplyService.checkLicenseEnough(new DynamicObject[]{cancel}).isPresent());
        assertTrue(TaxcLicenseApplyService.checkLicenseEnoughIncludeGlobalSuite(new DynamicObject[]{apply}).get().contains("税制种类"));
        // Adding cancel to apply in one call clears the shortage reported for apply alone.
        assertFalse(TaxcLicenseApplyService.checkLicenseEnoughIncludeGlobalSuite(new DynamicObject[]{apply, cancel}).isPresent());
    }

    @Test
    void syncGrantsAndCancelsLicencesAndTaxOrgStatus() {
        long user = (Long) OrmData.save("bos_user", "number", "u1").getPkValue();
        RequestContext.get().setCurrUserId(user);
        DynamicObject bill = LicenseData.apply("C", org, 1L, id(applied), "A", other, 1L, id(granted), "B");

        // Entry status "A" moves the applied licence to "B", stamped with the current user and a
        // date; entry status "B" moves the granted licence to "C", stamped with the cancelling
        // user.
        TaxcLicenseApplyService.syncUpdateTaxLicense(new DynamicObject[]{bill});
        DynamicObject nowGranted = BusinessDataServiceHelper.loadSingle(id(applied), "tctb_license_from");
        DynamicObject nowCancelled = BusinessDataServiceHelper.loadSingle(id(granted), "tctb_license_from");
        assertEquals("B", nowGranted.getString("licensestatus"));
        assertEquals(user, nowGranted.getLong("activeuserid.id"));
        assertTrue(nowGranted.getDate("activedate") != null);
        assertEquals("C", nowCancelled.getString("licensestatus"));
        assertEquals(user, nowCancelled.getLong("canceluserid.id"));
        // each password is the digest of the row as saved
        assertEquals(LicenseGroupUtil.password(nowGranted, "38"), nowGranted.getString("password"));
        assertEquals(LicenseGroupUtil.password(nowCancelled, "38"), nowCancelled.getString("password"));
        // The two rows differ, so their digests differ too.
        assertNotEquals(nowGranted.getString("password"), nowCancelled.getString("password"));

        // Each tax org takes the status its licence ended with.
        TaxcLicenseApplyService.syncUpdateTaxOrg(new DynamicObject[]{bill});
        assertEquals("B", BusinessDataServiceHelper.loadSingle(org, "bastax_taxorg").getString("licensestatus"));
        assertEquals("C", BusinessDataServiceHelper.loadSingle(other, "bastax_taxorg").getString("licensestatus"));
    }
}
