/*
 * Checks licence facts drawn from seeded licence rows and from the static licence definitions,
 * with LicenseData.reset clearing the data before each test. The first test seeds one tax org with
 * four licence rows of group 38, plus a group and an app both numbered tcvat. The second calls
 * only definition lookups, which match on a version, a code or app id, a model type and a licence
 * type.
 */
package kd.taxc.tctb.business.taxclicense;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.taxc.tctb.business.OrmData;
import kd.bos.license.api.LicenseCheckResult;

/** Product facts from the licence server, which always refuses, and the licence definitions. */
class TaxcLicenseFactsTest {

    @BeforeEach
    void clean() {
        LicenseData.reset();
    }

    @Test
    void productFactsFollowTheRefusingLicenceServer() {
        long org = LicenseData.taxOrg("C1", 1L, "C1");
        // The arguments are org, group, version, taxation system, code and licence status. Only
        // the two rows with status B and an empty version line up with the quantity of 2 asserted
        // below.
        LicenseData.license(org, 38L, "", 1L, "C1", "B");
        LicenseData.license(org, 38L, "", 2L, "C1", "B");
        LicenseData.license(org, 38L, "", 1L, "C1", "A");
        LicenseData.license(org, 38L, "8.0", 1L, "C1", "B");
        OrmData.save("tctb_license_group", "id", 3801L, "number", "tcvat");
        OrmData.save("bos_devportal_bizapp", "number", "tcvat");

        assertEquals(2, TaxcLicenseBusiness.getLicenseEmpowerQuantity("38"));

        // only the versions of the first quotation are not in quotation mode
        assertFalse(TaxcLicensePurchaseService.isQuotationMode("3.0"));
        assertTrue(TaxcLicensePurchaseService.isQuotationMode("8.0"));
        LicenseCheckResult taxb = TaxcLicensePurchaseService.checkTAXBPerformGroup("tcvat");
        assertFalse(taxb.getHasLicense());
        assertTrue(taxb.getMsg().startsWith("no licence"));
    }

    @Test
    void definitionsMatchOnVersionModelTypeAndLicenceType() {
        // Changing only the version or only the model type finds no definition, and the result is
        // an empty string, not null.
        assertEquals("TXFT", TaxcLicenseDefineService.getTxLicenseBmByid("6.0", "3901", 3, 0));
        assertEquals("", TaxcLicenseDefineService.getTxLicenseBmByid("8.0", "3901", 3, 0));
        assertEquals("", TaxcLicenseDefineService.getTxLicenseBmByid("6.0", "3901", 4, 0));

        assertEquals("计税底稿", TaxcLicenseDefineService.getTxLicenseNameByMk("tcdrs", 3, 0).getDescription());
        // The name lookup instead gives null for a module without a definition.
        assertNull(TaxcLicenseDefineService.getTxLicenseNameByMk("RDESD", 3, 0));

        assertEquals("PRO_TKDR", TaxcLicenseDefineService.getTxLicenseBmByMk("8.0", "TCTF", 3, 0));
        assertEquals("", TaxcLicenseDefineService.getTxLicenseBmByMk("8.0", "TCTF", 4, 0));
        // For TCTF under 8.0, model type 4 finds nothing with licence type 0 but finds
        // PRO_TKDR_ULTRA with licence type 2.
        assertEquals("PRO_TKDR_ULTRA", TaxcLicenseDefineService.getTxLicenseBmByMk("8.0", "TCTF", 4, 2));

        // The form without a version rejects RDESD, while the versioned form accepts rdesd under
        // 8.0 with model type 4 only.
        assertTrue(TaxcLicenseDefineService.isTxLicense("TSDCS", 3, 0));
        assertFalse(TaxcLicenseDefineService.isTxLicense("RDESD", 3, 0));
        assertTrue(TaxcLicenseDefineService.isTxLicense("8.0", "rdesd", 4, 0));
        assertFalse(TaxcLicenseDefineService.isTxLicense("8.0", "rdesd", 3, 0));

        assertEquals("TSDCS", TaxcLicenseDefineService.getTxCodeByDevAppId("tsate"));
        assertEquals("tcvat", TaxcLicenseDefineService.getTxCodeByDevAppId("tcvat"));

        assertTrue(TaxcLicenseDefineService.isLicenseByAppid("tcvat", "6.0", 3, 0));
        assertFalse(TaxcLicenseDefineService.isLicenseByAppid("tctsa", "6.0", 3, 0));

        assertEquals("38", TaxcLicenseDefineService.getLicenseByAppid("TCVAT", "8.0", 3, 0));
        // An unknown version such as 9.0 gives an empty string.
        assertEquals("", TaxcLicenseDefineService.getLicenseByAppid("tcvat", "9.0", 3, 0));
        // 3.0 groups by precedence TAXB, TAXM, TAXP
        assertEquals("34", TaxcLicenseDefineService.getLicenseByAppid("tcvat", "3.0", 3, 0));
        assertEquals("37", TaxcLicenseDefineService.getLicenseByAppid("tctrc", "3.0", 3, 0));
        assertEquals("35", TaxcLicenseDefineService.getV3LicenseByAppid("tcret", 3, 0));
        assertEquals("", TaxcLicenseDefineService.getV3LicenseByAppid("tcret", 4, 0));

        // Gives the apps of the new version that are absent from the old one, in the order shown.
        // An unknown old version gives all 6 apps of 8.0 for model type 4, and an unknown new
        // version gives nothing.
        assertEquals(List.of("totf", "tcvvt", "rdesd", "tcetr", "tcnfep"), TaxcLicenseDefineService.compareVerToGetAddedApp("5.0", "6.0", 3, 0));
        assertEquals(6, TaxcLicenseDefineService.compareVerToGetAddedApp("none", "8.0", 4, 0).size());
        assertEquals(List.of(), TaxcLicenseDefineService.compareVerToGetAddedApp("5.0", "none", 3, 0));
    }
}
