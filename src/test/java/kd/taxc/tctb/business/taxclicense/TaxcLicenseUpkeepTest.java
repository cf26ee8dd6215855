/*
 * Checks licenseReduce, syncData and delDate against the licence rows of group 38, which rows
 * reads back as a sorted set of strings. Each test resets the data, seeds tax orgs and licence
 * rows, calls the method and then compares the set.
 */
package kd.taxc.tctb.business.taxclicense;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.taxc.tctb.business.OrmData;
import kd.bos.dlock.DLock;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Licence upkeep: releasing seats and keeping the licence rows in step with the tax orgs. */
class TaxcLicenseUpkeepTest {

    @BeforeEach
    void clean() {
        LicenseData.reset();
    }

    /** "org-ver-taxsys-code-status" of every licence row of group 38. */
    private static Set<String> rows(long... orgs) {
        // Orgs appear as their index in the given array, or -1 when absent, so expected strings
        // need no generated ids. Because the result is a TreeSet, identical rows count once.
        return QueryServiceHelper.query("tctb_license_from", "orgid,ver,taxsys,unifiedsocialcode,licensestatus",
                new QFilter[]{new QFilter("group", "=", 38L)}).stream()
                .map(r -> indexOf(orgs, r.getLong("orgid")) + "-" + r.getString("ver") + "-" + r.getLong("taxsys") + "-"
                        + r.getString("unifiedsocialcode") + "-" + r.getString("licensestatus"))
                .collect(Collectors.toCollection(TreeSet::new));
    }

    private static int indexOf(long[] orgs, long org) {
        for (int i = 0; i < orgs.length; i++) {
            if (orgs[i] == org) {
                return i;
            }
        }
        return -1;
    }

    @Test
    void licenseReduceReleasesEverySeatWhenNoneIsPurchased() {
        long org = LicenseData.taxOrg("C1", 1L, "C1", 2L, "S1");
        LicenseData.license(org, 38L, "", 1L, "C1", "B");
        LicenseData.license(org, 38L, "", 2L, "S1", "B");
        LicenseData.license(org, 38L, "8.0", 1L, "C1", "B");

        // the model type of a plain count releases nothing when nothing is purchased
        TaxcLicenseBusiness.licenseReduce(Set.of(""));
        assertEquals(Set.of("0--1-C1-B", "0--2-S1-B", "0-8.0-1-C1-B"), rows(org));

        // With no argument, each empty-version row goes to status D, while the 8.0 row keeps B.
        TaxcLicenseBusiness.licenseReduce();
        assertEquals(Set.of("0--1-C1-D", "0--2-S1-D", "0-8.0-1-C1-B"), rows(org));
    }

    @Test
    void syncDataDropsOtherVersionsAndDuplicatesAndBuildsTheRowsOfTheTaxOrgs() {
        long org = LicenseData.taxOrg("C1", 1L, "C1");
        long blank = LicenseData.taxOrg("C2", 1L, "");
        // plain has no tax org behind it, yet the sync still gives it a row.
        long plain = (Long) OrmData.save("bos_org", "number", "C3").getPkValue();
        OrmData.save("tctb_license", "orgfield", plain, "status", "0");
        OrmData.save("tctb_license", "orgfield", blank, "status", "1");
        LicenseData.license(org, 38L, "", 1L, "C1", "A");
        LicenseData.license(org, 38L, "", 1L, "C1", "B");
        LicenseData.license(org, 38L, "", 2L, "Z", "B");
        LicenseData.license(org, 34L, "8.0", 1L, "C1", "B");
        LicenseData.license(org, 34L, "3.0", 1L, "C1", "B");
        // This groupless row does not survive the sync: afterwards, 4 rows of group 38 and 1 of
        // group 34, plus the 2 added below, make the 7 counted.
        OrmData.save("tctb_license_from", "orgid", org, "ver", "", "licensestatus", "A");

        TaxcLicenseBusiness.syncData("38");
        // The A row and the code Z row under taxation system 2 are dropped. org, blank and plain
        // each get a 3.0 row with taxation system 0 and status A, plain even though its
        // tctb_license status is 0.
        assertEquals(Set.of("0--1-C1-B", "0-3.0-0-C1-A", "1-3.0-0-C2-A", "2-3.0-0--A"), rows(org, blank, plain));
        assertEquals(List.of("3.0"), QueryServiceHelper.query("tctb_license_from", "ver", new QFilter[]{new QFilter("group", "=", 34L)})
                .stream().map(r -> r.getString("ver")).collect(Collectors.toList()));

        // a running sync holds the lock, so another one does nothing
        LicenseData.license(org, 38L, "", 1L, "C1", "A");
        OrmData.save("tctb_license_from", "orgid", org, "ver", "3.0", "licensestatus", "A");
        DLock lock = DLock.create(TaxcLicenseDefineService.LICENSE_LOCK_KEY);
        lock.tryLock();
        // With the lock held, this sync changes nothing, so the 5 rows plus the 2 just added make
        // 7.
        TaxcLicenseBusiness.syncData("38");
        lock.unlock();
        assertEquals(7, QueryServiceHelper.query("tctb_license_from", "id", null).size());

        // delDate removes exactly one of the seven rows.
        TaxcLicenseBusiness.delDate();
        assertEquals(6, QueryServiceHelper.query("tctb_license_from", "id", null).size());
    }
}
