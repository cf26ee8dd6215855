/*
 * Exercises TaxcLicenseBusiness and the older TaxcLicenseCheckBusiness and TaxcLicenseCheckService
 * against licence rows saved by LicenseData. In this setup any question that reaches the licence
 * server is refused with a message starting "no licence". Each test resets the store, saves tax
 * orgs and licence rows, and asserts which message a check returns. That message shows how far the
 * check got: no group for the app, no granted row, no released overseas config, or a refusal from
 * the server.
 */
package kd.taxc.tctb.business.taxclicense;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.taxc.tctb.business.OrmData;
import kd.bos.license.api.LicenseCheckResult;
import kd.taxc.bdtaxr.common.dto.license.LicenseCheckQueryDto;
import kd.taxc.bdtaxr.common.dto.license.LicenseCheckResultDto;

/** Licence checks behind the licence server, which always refuses. */
class TaxcLicenseCheckTest {

    @BeforeEach
    void clean() {
        LicenseData.reset();
    }

    @Test
    void checkFindsNoGroupForAppsInTheUnnamedVersion() {
        long org = LicenseData.taxOrg("C1", 1L, "C1");
        LicenseData.license(org, 38L, "", 1L, "C1", "B");

        // Group 38 with an empty version does not include tcvat, so the check stops with that
        // message although the row is granted.
        LicenseCheckResultDto result = TaxcLicenseBusiness.check(new LicenseCheckQueryDto(org, 1L), "tcvat");
        assertFalse(result.isHasLicense());
        assertEquals(org, result.getOrgId());
        assertTrue(result.getMsg().contains("不包含此应用"));

        List<LicenseCheckQueryDto> queries = new ArrayList<>();
        // With 501 queries, one more than 500, every query still gets a result in query order, so
        // index 500 belongs to org 500.
        for (long i = 0; i < 501; i++) {
            queries.add(new LicenseCheckQueryDto(i, 1L));
        }
        List<LicenseCheckResultDto> results = TaxcLicenseBusiness.checkBatch(queries, "tcvat");
        assertEquals(501, results.size());
        assertEquals(500L, results.get(500).getOrgId());
        assertTrue(results.stream().noneMatch(LicenseCheckResultDto::isHasLicense));
        // A null list yields an empty result.
        assertTrue(TaxcLicenseBusiness.checkBatch(null, "tcvat").isEmpty());

        assertTrue(TaxcLicenseBusiness.getOrgByAppId("tcvat", "B").isEmpty());
        assertTrue(TaxcLicenseCheckBusiness.getOrgByAppId("tcvat", "B").isEmpty());
    }

    @Test
    void deprecatedCheckReadsTheThreeZeroRowsThenAsksTheLicenceServer() {
        long granted = LicenseData.taxOrg("C1", 1L, "C1");
        long applied = LicenseData.taxOrg("C2", 1L, "C2");
        LicenseData.license(granted, 34L, "3.0", 1L, "C1", "B");
        LicenseData.license(applied, 34L, "3.0", 1L, "C2", "A");

        // The granted group 34 row passes the local checks, so the refusal comes from the licence
        // server.
        LicenseCheckResultDto refused = TaxcLicenseCheckBusiness.check(new LicenseCheckQueryDto(granted, 1L), "tcvat");
        assertFalse(refused.isHasLicense());
        assertTrue(refused.getMsg().startsWith("no licence"));
        // Results follow query order: the applied row is not granted, system 2 has no row for this
        // org, and only the third query reaches the server.
        List<LicenseCheckResultDto> results = TaxcLicenseCheckBusiness.checkBatch(List.of(new LicenseCheckQueryDto(applied, 1L),
                new LicenseCheckQueryDto(granted, 2L), new LicenseCheckQueryDto(granted, 1L)), "tcvat");
        assertTrue(results.get(0).getMsg().contains("未获得许可授权"));
        assertTrue(results.get(1).getMsg().contains("未获得许可授权"));
        assertTrue(results.get(2).getMsg().startsWith("no licence"));
        assertTrue(TaxcLicenseCheckBusiness.checkBatch(null, "tcvat").isEmpty());
        // an app outside the 3.0 groups
        assertTrue(TaxcLicenseCheckBusiness.check(new LicenseCheckQueryDto(granted, 1L), "tam").getMsg().contains("不包含此应用"));
    }

    @Test
    void featureChecksAndLicenceInfo() {
        long org = LicenseData.taxOrg("C1", 1L, "C1");
        LicenseData.license(org, 38L, "", 1L, "C1", "B");
        LicenseData.license(org, 38L, "", 2L, "C1", "C");

        // tctb needs no licence while tcvat does.
        assertTrue(TaxcLicenseBusiness.appAlwaysHasLicense("tctb"));
        assertFalse(TaxcLicenseBusiness.appAlwaysHasLicense("tcvat"));
        assertTrue(TaxcLicenseBusiness.checkTxftPerformGroup("bdtaxr").getHasLicense());
        LicenseCheckResult feature = TaxcLicenseBusiness.checkTxftPerformGroup("TCDRS");
        assertFalse(feature.getHasLicense());
        assertTrue(feature.getMsg().startsWith("no licence"));

        // The older class answers tcdrs and TAM with fixed purchase messages, while TCTSA and
        // tcvat reach the server.
        assertEquals("请购买计税底稿服务特性许可", TaxcLicenseCheckBusiness.checkTxftPerformGroup("tcdrs").getMsg());
        assertEquals("请购买报税工作台特性许可。", TaxcLicenseCheckBusiness.checkTxftPerformGroup("TAM").getMsg());
        assertTrue(TaxcLicenseCheckBusiness.checkTxftPerformGroup("TCTSA").getMsg().startsWith("no licence"));
        assertTrue(TaxcLicenseCheckBusiness.checkTxftPerformGroup("tcvat").getMsg().startsWith("no licence"));

        // Both classes count one seat used, the granted row in system 1, while the cancelled row
        // in system 2 is not counted and nothing is purchased.
        for (Map<String, Object> info : List.of(TaxcLicenseBusiness.getTaxcLicenseInfo(), TaxcLicenseCheckBusiness.getTaxcLicenseInfo())) {
            assertEquals(Map.of("total", 0, "used", 1), info.get("pro"));
        }
        // The older class reports five advanced features, and the newer one adds tctf.
        Map<String, Integer> advance = new HashMap<>(Map.of("txft", 0, "txcd", 0, "qhzdsy", 0, "tctsa", 0, "tam", 0));
        assertEquals(advance, TaxcLicenseCheckBusiness.getTaxcLicenseInfo().get("advance"));
        advance.put("tctf", 0);
        assertEquals(advance, TaxcLicenseBusiness.getTaxcLicenseInfo().get("advance"));
    }

    @Test
    void overseasLicenceNeedsAReleasedConfigAGrantedRowAndTheLicenceServer() {
        long org = LicenseData.taxOrg("C1", 2L, "S1");
        long other = LicenseData.taxOrg("C2", 2L, "S2");
        long category = (Long) OrmData.save("bd_taxcategory", "number", "GST").getPkValue();
        OrmData.save("tctb_overseastax_license", "taxationsys", 2L, "functiontype", "declare", "state", "draft");
        // With only a draft config for system 2 the check returns true; saving a published row for
        // another category turns it false.
        assertTrue(TaxcLicenseBusiness.checkOverseasTaxStateIsRelease(2L));
        OrmData.save("tctb_overseastax_license", "taxationsys", 2L, "taxcategory", category + 1, "state", "published");
        assertFalse(TaxcLicenseBusiness.checkOverseasTaxStateIsRelease(2L));
        // A granted row for org with activation at epoch time 0 and no code.
        OrmData.save("tctb_license_from", "orgid", org, "group", 38L, "ver", "", "taxsys", 2L, "licensestatus", "B",
                "activedate", new Date(0));

        // no released config for this category or operation
        assertTrue(TaxcLicenseBusiness.checkOverseaTaxLicense(org, 2L, category, "declare").getMsg().contains("尚未发布"));

        // A gray release covers declare only, so the save operation still finds nothing released.
        OrmData.save("tctb_overseastax_license", "taxationsys", 2L, "functiontype", "declare", "state", "grayrelease");
        assertTrue(TaxcLicenseBusiness.checkOverseaTaxLicense(org, 2L, category, "save").getMsg().contains("尚未发布"));
        LicenseCheckResultDto refused = TaxcLicenseBusiness.checkOverseaTaxLicense(org, 2L, category, "declare");
        assertFalse(refused.isHasLicense());
        assertTrue(refused.getMsg().startsWith("no licence"));
        // other has no licence row at all.
        assertTrue(TaxcLicenseBusiness.checkOverseaTaxLicense(other, 2L, category, "declare").getMsg().contains("未获得许可授权"));
        // granted only from the activation date on
        Date before = new Date(-1000);
        // The extra argument is the check date, and 1000 ms before the epoch falls before
        // activation date 0.
        assertTrue(TaxcLicenseCheckService.checkOverseaTaxLicense(org, 2L, category, "declare", before).getMsg().contains("未获得许可授权"));
    }
}
