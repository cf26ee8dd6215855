/*
 * Checks licence seat queries, used counts and the checks an application goes through, on data
 * rebuilt before each test. That data is a tax org with taxation systems 1 (code C1) and 2 (code
 * S1), another tax org with an empty code, three licence rows of group 38 and one of group 34, and
 * a B and a C application. The fields keep the saved ids and rows so the tests can pass their
 * primary keys.
 */
package kd.taxc.tctb.business.taxclicense;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.taxc.tctb.business.OrmData;
import kd.bos.dataentity.entity.DynamicObject;

/** Licence seats: queries, used counts and the checks of an application against them. */
class TaxcLicenseSeatsTest {

    private long org;
    private long noCode;
    private DynamicObject china;
    private DynamicObject overseas;
    private DynamicObject pro;

    @BeforeEach
    void clean() {
        LicenseData.reset();
        org = LicenseData.taxOrg("C1", 1L, "C1", 2L, "S1");
        noCode = LicenseData.taxOrg("C2", 1L, "");
        china = LicenseData.license(org, 38L, "", 1L, "C1", "B");
        overseas = LicenseData.license(org, 38L, "", 2L, "S1", "B");
        pro = LicenseData.license(noCode, 34L, "", 1L, "", "B");
        LicenseData.license(org, 38L, "8.0", 1L, "C1", "B");
        // The first argument is the application status: B for the china seat, C for the overseas
        // one.
        LicenseData.apply("B", org, 1L, china.getPkValue(), "A");
        LicenseData.apply("C", org, 2L, overseas.getPkValue(), "A");
    }

    private static long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }

    @Test
    void seatQueriesCountsAndChecks() {
        // The 8.0 row is among the org's three rows, while pro belongs to the other org.
        assertEquals(3, TaxcLicenseService.queryTaxcLicenseByOrgIds(List.of(org)).length);
        assertEquals("TAXB", TaxcLicenseBusiness.queryTaxLicenseGroupById(38L).getString("number"));
        // Three rows of group 38 have status B, yet 2 seats are used, so the 8.0 row is not
        // counted.
        assertEquals(2, TaxcLicenseService.getLicenseUsedCount(38L));
        // Group 35 has no rows and is left out of the map rather than given 0.
        assertEquals(Map.of(38L, 2, 34L, 1), TaxcLicenseService.getLicenseUsedCount(List.of(38L, 34L, 35L)));

        assertFalse(TaxcLicenseBusiness.checkUnifiedsocialcode(TaxcLicenseBusiness.queryTaxLicenseByIds(List.of(id(china), id(overseas)))).isPresent());
        // pro has an empty code and the orphan saved below has none; either one makes the check
        // report.
        assertTrue(TaxcLicenseBusiness.checkUnifiedsocialcode(TaxcLicenseBusiness.queryTaxLicenseByIds(List.of(id(pro)))).isPresent());
        DynamicObject orphan = OrmData.save("tctb_license_from", "group", 38L, "taxsys", 1L);
        assertTrue(TaxcLicenseBusiness.checkUnifiedsocialcode(TaxcLicenseBusiness.queryTaxLicenseByIds(List.of(id(china), id(orphan)))).isPresent());

        // only submitted or saved applications are on the way
        assertTrue(TaxcLicenseBusiness.checkOnTheWay(List.of(id(china))).isPresent());
        assertFalse(TaxcLicenseBusiness.checkOnTheWay(List.of(id(overseas))).isPresent());

        // nothing purchased: a net increase never fits, a net release is not counted against the used seats
        assertFalse(TaxcLicenseBusiness.checkLicenseEnough(38L, 1, 1).isPresent());
        assertTrue(TaxcLicenseBusiness.checkLicenseEnough(38L, 1, 1, 2).isPresent());
        // The -2 available is no purchased seats less the 2 used ones, set against 2 applied and 1
        // cancelled tax numbers.
        assertEquals("操作失败，您当前可用的许可数量不足以授权申请单中的税号。\r\n 可用许可数量-2个,申请授权的税号2个，申请注销的税号1个。",
                TaxcLicenseBusiness.checkLicenseEnough(38L, 2, 1).get());

        Map<Long, Map<String, Integer>> table = TaxcLicenseBusiness.createTaxcLicenseTable(38L, List.of(1L, 3L));
        // Taxation system 2 was not asked for but is also a key, since group 38 has a seat there.
        assertEquals(Set.of(1L, 2L, 3L), table.keySet());
        assertEquals(List.of(1, 0, 0), List.of(table.get(1L).get("authorized_purchased"), table.get(1L).get("free"), table.get(1L).get("unauthorized_total")));
        assertEquals(List.of(1, 1, 0), List.of(table.get(2L).get("free"), table.get(2L).get("authorized_free"), table.get(2L).get("authorized_purchased")));
        assertEquals(List.of(1, 1, 1), List.of(table.get(3L).get("unauthorized_free"), table.get(3L).get("unauthorized_total"), table.get(3L).get("taxSystemLimit")));
        assertTrue(TaxcLicenseBusiness.checkGlobalSuiteLimit(table, 3L).isPresent());
        // Against taxation system 3's limit of 1, one application fits, and so do two applications
        // with two cancellations; two with none give the message below.
        assertFalse(TaxcLicenseBusiness.checkLicenseEnoughIncludeGlobalSuite(table, 3L, 1, 0).isPresent());
        assertFalse(TaxcLicenseBusiness.checkLicenseEnoughIncludeGlobalSuite(table, 3L, 2, 2).isPresent());
        assertEquals("您申请授权的税号数量：{2}，超过当前税制可授权的税号数量：{1}，建议您减少申请的税号或者增购许可。",
                TaxcLicenseBusiness.checkLicenseEnoughIncludeGlobalSuite(table, 3L, 2, 0).get());
    }

    @Test
    void licenceAndApplicationStatusOfOrgsInTaxationSystems() {
        Map<String, Object> granted = Map.of("orgid", org, "taxsysid", 1L, "nsrsbh", "C1");
        Map<String, Object> applied = Map.of("orgid", org, "taxsysid", 2L, "nsrsbh", "S1");
        Map<String, Object> otherCode = Map.of("orgid", org, "taxsysid", 1L, "nsrsbh", "X");
        Map<String, Object> noRow = Map.of("orgid", noCode, "taxsysid", 2L, "nsrsbh", "");
        List<Map<String, Object>> infos = List.of(granted, applied, otherCode, noRow);

        // An info matches when its org, taxation system and code meet a licence row of a given
        // status. "none" gives the infos with no such row; otherCode differs from granted only by
        // its code X.
        assertEquals(List.of(granted, applied), TaxcLicenseBusiness.checkLicenseByStatus(infos, Set.of("B")));
        assertEquals(List.of(otherCode, noRow), TaxcLicenseBusiness.checkLicenseByStatus(infos, Set.of("none")));
        assertEquals(List.of(granted), TaxcLicenseBusiness.checkLicenseApplyByStatus(infos, Set.of("B")));
        assertEquals(List.of(applied), TaxcLicenseBusiness.checkLicenseApplyByStatus(infos, Set.of("C")));
        // granted licences without a pending application first, then those with one
        assertEquals(List.of(applied, granted), TaxcLicenseBusiness.checkLicenseCanBeDelete(infos));
    }
}
