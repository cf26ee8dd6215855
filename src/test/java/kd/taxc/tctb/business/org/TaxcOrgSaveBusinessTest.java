/*
 * Tests that syncing licences for a list of tax orgs copies each org's code for a taxation system
 * onto that org's licences of the same system. It also checks that a licence is left as it was
 * when its org has no code for that system or was not in the list, and that the licence lock is
 * released afterwards. License data is reset before each test.
 */
package kd.taxc.tctb.business.org;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.tctb.business.taxclicense.LicenseData;
import kd.taxc.tctb.business.taxclicense.TaxcLicenseDefineService;

class TaxcOrgSaveBusinessTest {

    @BeforeEach
    void clean() {
        LicenseData.reset();
    }

    /**
     * Reads `unifiedsocialcode` from a fresh load, so the check sees the saved value and not the
     * fixture's copy.
     */
    private static String code(DynamicObject license) {
        return BusinessDataServiceHelper.loadSingle(license.getPkValue(), "tctb_license_from").getString("unifiedsocialcode");
    }

    @Test
    void copiesEachOrgsCodePerTaxationSystemOntoItsLicences() {
        long org = LicenseData.taxOrg("C1", 1L, "NEW", 2L, "");
        long other = LicenseData.taxOrg("C2", 1L, "NEW2");
        DynamicObject changed = LicenseData.license(org, 38L, "", 1L, "OLD", "B");
        DynamicObject noOrgCode = LicenseData.license(org, 38L, "", 2L, "KEEP", "B");
        DynamicObject notAsked = LicenseData.license(other, 38L, "", 1L, "OLD2", "B");

        // Only `org` is passed, which is why `notAsked`, a licence of `other`, must keep OLD2.
        TaxcOrgSaveBusiness.syncTaxLicenseWithLock(List.of(org));

        assertEquals("NEW", code(changed));
        assertEquals("KEEP", code(noOrgCode));
        assertEquals("OLD2", code(notAsked));
        // the licence lock is free again
        DLock lock = DLock.create(TaxcLicenseDefineService.LICENSE_LOCK_KEY);
        assertTrue(lock.tryLock());
        lock.unlock();
    }
}
