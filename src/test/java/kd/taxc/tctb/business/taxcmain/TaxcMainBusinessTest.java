/*
 * Checks the TaxcMainBusiness lookups over tax mains, records that tie an org to a taxation system
 * and carry taxpayer fields and tax-type cards. Before each test, Store.clear empties the data and
 * the CHN and HK taxation systems are saved. The helpers then save an org with its tax-org view
 * status, and a main under CHN that defaults to bill status C, status 1 and istaxpayer true, with
 * any field overridable. Each test varies one of these on a few orgs and asserts which mains or
 * org ids each lookup keeps; the last test saves tax versions and reads the version and VAT period
 * in force on a date.
 */
package kd.taxc.tctb.business.taxcmain;

import static kd.taxc.tctb.business.OrmData.save;

import static kd.taxc.tctb.business.taxcmain.TaxcMainBusiness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.Store;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.common.util.DateUtils;

class TaxcMainBusinessTest {

    private Long chn;
    private Long hk;

    @BeforeEach
    void clean() {
        Store.clear();
        chn = (Long) save("bastax_taxationsys", "number", "CHN").getPkValue();
        hk = (Long) save("bastax_taxationsys", "number", "HK").getPkValue();
    }

    private static Date d(String text) {
        return DateUtils.stringToDate(text);
    }


    private static Long org(String number, String viewStatus) {
        // The tax org shares the org's id, and its status is the view status; "0", as on org C,
        // keeps the org's main out of the in-force lookups.
        Object id = save("bos_org", "number", number, "name", "org " + number).getPkValue();
        save("bastax_taxorg", "id", id, "name", "org " + number, "status", viewStatus);
        return (Long) id;
    }

    /** A taxpayer's tax main in force under CHN; "card" adds taxtype:enable:taxpayertype. */
    private DynamicObject main(Long org, Object... fieldValues) {
        DynamicObject m = BusinessDataServiceHelper.newDynamicObject("tctb_tax_main");
        m.set("orgid", org);
        m.set("taxorg", org);
        m.set("taxationsys", chn);
        m.set("billstatus", "C");
        m.set("status", "1");
        m.set("istaxpayer", true);
        // Pairs are applied in order after the defaults above, so any default can be overridden. A
        // "card" pair may repeat, each one adding a category row, and a two-part card leaves
        // taxpayertype null. An odd count of values fails on the missing value.
        for (int i = 0; i < fieldValues.length; i += 2) {
            if ("card".equals(fieldValues[i])) {
                String[] card = ((String) fieldValues[i + 1]).split(":");
                DynamicObject row = m.getDynamicObjectCollection("categoryentryentity").addNew();
                row.set("taxtype", card[0]);
                row.set("enable", card[1]);
                row.set("taxpayertype", card.length > 2 ? card[2] : null);
            } else {
                m.set((String) fieldValues[i], fieldValues[i + 1]);
            }
        }
        SaveServiceHelper.save(new DynamicObject[]{m});
        return m;
    }

    private static List<Object> ids(DynamicObject... objs) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject obj : objs) {
            ids.add(obj.getPkValue());
        }
        return ids;
    }

    @Test
    void lookupsGiveTaxMainsInForceWithTheirOrgViewEnabled() {
        Long a = org("A", "1");
        Long b = org("B", "1");
        Long c = org("C", "0");
        Long d = org("D", "1");
        DynamicObject ma = main(a, "unifiedsocialcode", "USC-A", "taxpayer", "Alpha", "taxoffice", 501L, "orgattr", 601L,
                "istras", true, "financialstatement", true, "registerplace", true);
        DynamicObject mb = main(b, "billstatus", "A", "unifiedsocialcode", "USC-B", "taxoffice", 501L, "orgattr", 601L);
        main(c, "unifiedsocialcode", "USC-C", "taxoffice", 501L);
        DynamicObject md = main(d, "istaxpayer", false, "taxoffice", 502L, "orgattr", 601L, "registerplace", true);
        DynamicObject mahk = main(a, "taxationsys", hk, "unifiedsocialcode", "USC-A");
        List<Long> all = List.of(a, b, c, d);

        // b is shut out by bill status A and c by view status 0, though both are otherwise in
        // force.
        assertTrue(isTaxcMainByOrgId(a, chn));
        assertFalse(isTaxcMainByOrgId(b, chn));
        assertFalse(isTaxcMainByOrgId(c, chn));
        assertTrue(isTaxcMainByOrgIdAndIsTaxpayer(a, chn));
        // d's main fails only the taxpayer condition.
        assertFalse(isTaxcMainByOrgIdAndIsTaxpayer(d, chn));
        assertTrue(isTaxcMainByOrgNum("A", chn));
        assertFalse(isTaxcMainByOrgNum("B", chn));
        assertTrue(isTaxcMainByUnifiedsocialcode("USC-A", chn));
        assertFalse(isTaxcMainByUnifiedsocialcode("USC-C", chn));
        assertEquals(ma.getPkValue(), loadTaxcMainByOrgId(a, chn).getPkValue());
        // Org A also has a main under HK, which only the HK lookup finds.
        assertEquals(mahk.getPkValue(), loadTaxcMainByOrgId(a, hk).getPkValue());
        assertEquals(ma.getPkValue(), loadTaxcMainByTaxpayer("Alpha", chn).getPkValue());
        assertEquals(ma.getPkValue(), loadTaxcMainByOrgName("org A", chn).getPkValue());
        assertEquals(ma.getPkValue(), loadTaxcMainByOrgIdAndIsTaxpayer(a, chn).getPkValue());
        assertNull(loadTaxcMainByOrgIdAndIsTaxpayer(d, chn));
        assertEquals(ma.getPkValue(), loadTaxcMainByOrgNum("A", chn).getPkValue());
        assertNull(loadTaxcMainByOrgNum("C", chn));
        assertEquals(ma.getPkValue(), loadTaxcMainByUnifiedsocialCode("USC-A", chn).getPkValue());
        assertEquals(ma.getPkValue(), loadTaxcMainByUnifiedsocialCodeAndTrasAndIsTaxpayer("USC-A", chn).getPkValue());
        // mahk has USC-A but istras is not set on it, and under HK nothing is found.
        assertNull(loadTaxcMainByUnifiedsocialCodeAndTrasAndIsTaxpayer("USC-A", hk));

        // mb and mc drop out as above, while md stays because this lookup does not ask for a
        // taxpayer.
        assertEquals(ids(ma, md), ids(loadTaxcMainByOrgIds(all, chn)));
        // With false, the taxation-system condition is dropped, so mahk under HK joins.
        assertEquals(ids(ma, md, mahk), ids(loadTaxcMainByOrgIds(all, chn, false)));
        assertEquals(ids(ma, mahk), ids(loadTaxcMainByOrgIdsAndIsTaxpayer(all, chn, false)));
        assertEquals(ids(ma), ids(loadTaxcMainByOrgIdsAndIsTaxpayer(all, chn)));
        assertEquals(ids(ma), ids(loadTaxcMainByTaxOfficeId(501L, chn)));
        assertEquals(ids(ma, md), ids(loadTaxcMainByTaxOfficeIds(List.of(501L, 502L), chn)));
        assertEquals(ids(ma), ids(loadTaxcMainByOrgNums(List.of("A", "B", "C"), chn)));
        // Only USC-A passes: USC-B's main has bill status A and USC-C's org has view status 0.
        assertEquals(ids(ma), ids(loadTaxcMainByUnifiedsocialCodes(List.of("USC-A", "USC-B", "USC-C"), chn)));
        assertEquals(ids(ma), ids(loadTaxcMainByUnifiedsocialCodesAndTrasAndIsTaxpayer(List.of("USC-A", "USC-B"), chn)));
        assertEquals(ids(ma), ids(loadTaxcMainByIsTaxpayer(chn)));
        // taxpayers with the view enabled, whatever their bill
        assertEquals(ids(ma, mb), ids(loadTaxcMainByOrgIdsAndTaxpayer(all, chn)));
        assertEquals(ids(ma, md), ids(loadTaxcMain(chn)));
        // The NoStatus lookup finds 4 mains for the four orgs, where loadTaxcMainByOrgIds found 2.
        assertEquals(4, loadTaxcMainByOrgIdsWithNoStatus(all, chn).length);
        assertEquals(2, loadTaxcMainByOrgNumbersWithNoStatus(List.of("A", "B"), chn).length);
    }

    @Test
    void idListsOfTaxMainsInForce() {
        Long a = org("A", "1");
        Long b = org("B", "1");
        Long d = org("D", "1");
        DynamicObject ma = main(a, "unifiedsocialcode", "USC-A", "taxoffice", 501L, "orgattr", 601L, "financialstatement", true,
                "registerplace", true);
        main(b, "billstatus", "B", "unifiedsocialcode", "USC-B", "orgattr", 601L);
        DynamicObject md = main(d, "istaxpayer", false, "taxoffice", 502L, "orgattr", 601L, "registerplace", true);
        DynamicObject mahk = main(a, "taxationsys", hk, "registerplace", true);
        List<Long> all = List.of(a, b, d);

        // ma and md give offices 501 and 502; d counts though it is not a taxpayer.
        assertEquals(List.of(501L, 502L), loadTaxOfficeIdByOrgId(all, chn));
        assertEquals(List.of(501L, 502L), loadTaxOfficeIdByOrgNums(List.of("A", "B", "D"), chn));
        assertEquals(List.of(a, d), loadTaxcMainOrgIdByOrgAttrIds(List.of(601L), chn));
        // Unlike the lookup above, this one keeps b, whose main has bill status B.
        assertEquals(List.of(a, b), loadTaxcMainOrgIdByOrgIdsAndOrgAttrIds(List.of(a, b), List.of(601L), chn));
        assertEquals(ids(ma, md), new ArrayList<Object>(loadTaxcMainIdByOrgIds(all, chn)));
        // USC-B drops out because of its bill status B.
        assertEquals(List.of(a), queryTaxcMainOrgIdsByUnifiedsocialCodes(List.of("USC-A", "USC-B"), chn));
        assertEquals(List.of(a), loadTaxcMainOrgIdsByFinancialStatementAndIsTaxpayer(chn));
        assertEquals(List.of(a), loadTaxcMainOrgIdByOrgIdAndIsTaxpayer(all, chn));
        assertEquals(List.of(a), loadTaxcMainOrgIdByIsTaxpayer(chn));
        // With false, the taxation-system condition is lifted and a appears twice, once for ma and
        // once for mahk, because the ids are not made distinct.
        assertEquals(List.of(a, a), loadTaxcMainOrgIdByIsTaxpayer(chn, false));
        // Taxpayers with the view enabled are kept whatever their bill, so b is kept.
        assertEquals(List.of(a, b), loadTaxcMainOrgIdsByTaxpayer(chn));
        assertEquals(List.of(a, d), loadTaxcMainOrgIds(chn));
        assertEquals(List.of(d), loadTaxcMainOrgIdByOrgIds(List.of(d), chn));

        // The mains come back in the order of the ids given, md before ma.
        assertEquals(ids(md, ma),
                ids(getTaxMainInfoByIds(List.of((Long) md.getPkValue(), (Long) ma.getPkValue()))));
        // a has two mains, ma and mahk, and no taxation system is given here.
        assertEquals(2, getTaxMainInfoByOrgIds(List.of(a)).length);
        // An org with no main gives null, not an empty array.
        assertNull(getTaxMainInfoByOrgIds(List.of(-1L)));
        // registered address: in force, view enabled, taxpayer, any taxation system
        assertEquals(ids(ma, mahk), ids(filterIsRegistedAddress(List.of(b, d, a))));
        // The count matches the two mains found above.
        assertEquals(2, filterAllIsRegistedAddress().length);
    }

    @Test
    void taxTypeCardsMustBeEnabledInATaxMainInForce() {
        Long a = org("A", "1");
        Long b = org("B", "1");
        Long c = org("C", "1");
        DynamicObject ma = main(a, "card", "zzs:1:ybnsr", "card", "qysds:1", "card", "szys:1", "card", "yhs:1", "card", "xfs:1",
                "card", "hjbhs:1", "card", "qtsf:1", "card", "grsds:1", "card", "fjsf:1", "card", "fcscztdsys:1", "card", "tdzzs:1");
        DynamicObject mb = main(b, "istaxpayer", false, "card", "zzs:1:xgmnsr", "card", "qysds:0");
        DynamicObject mc = main(c, "billstatus", "A", "card", "zzs:1:ybnsr");
        List<Long> all = List.of(a, b, c);

        // mb is kept though it is not a taxpayer, while mc's bill status A shuts it out.
        assertEquals(ids(ma, mb), ids(loadTaxcMainZzsByOrgId(all, chn)));
        // mb's qysds card is disabled, so only ma remains.
        assertEquals(ids(ma), ids(loadTaxcMainQysdsByOrgNums(List.of("A", "B"), chn)));
        // taxpayers with the card, their bill not looked at
        assertEquals(ids(ma, mc), ids(queryTaxcMainCategoryByOrgIdsAndTaxtype(all, "zzs", chn)));

        assertTrue(isTaxcMainZzsEnableByOrgId(a, chn));
        // b's enabled zzs card is enough; not being a taxpayer does not matter here.
        assertTrue(isTaxcMainZzsEnableByOrgId(b, chn));
        assertFalse(isTaxcMainQysdsEnableByOrgId(b, chn));
        // c's card is enabled, but its main has bill status A.
        assertFalse(isTaxcMainZzsEnableByOrgId(c, chn));
        assertFalse(isTaxcMainZzsEnableByOrgId(a, hk));
        // Only a's ybnsr card gives true: b's card holds xgmnsr and c's main has bill status A.
        assertTrue(loadTaxcMainZzsTaxpayerTypeByOrgId(a, chn));
        assertFalse(loadTaxcMainZzsTaxpayerTypeByOrgId(b, chn));
        assertFalse(loadTaxcMainZzsTaxpayerTypeByOrgId(c, chn));

        // Each org maps its card tax types to enabled flags. c is listed with zzs false although
        // its card is enabled, and a has one entry for each of its 11 cards.
        Map<Long, Map<String, Boolean>> enabled = isTaxcMainCategoryEnableByOrgId(all, chn);
        assertEquals(Map.of("zzs", true, "qysds", false), enabled.get(b));
        assertEquals(Map.of("zzs", false), enabled.get(c));
        assertEquals(11, enabled.get(a).size());
    }

    @Test
    void overseasCardsGoByTaxCategory() {
        Long e = org("E", "1");
        Long f = org("F", "1");
        Long cat1 = (Long) save("bd_taxcategory", "number", "VAT").getPkValue();
        Long cat2 = (Long) save("bd_taxcategory", "number", "CIT").getPkValue();
        DynamicObject me = main(e, "taxationsys", hk);
        // Overseas cards hold a bd_taxcategory id in category rather than a tax type. These rows
        // are added after the first save and stored by the save below.
        me.getDynamicObjectCollection("categoryentryentity").addNew().set("category", cat1);
        me.getDynamicObjectCollection("categoryentryentity").get(0).set("enable", "1");
        DynamicObject mf = main(f, "taxationsys", hk, "istaxpayer", false);
        mf.getDynamicObjectCollection("categoryentryentity").addNew().set("category", cat1);
        mf.getDynamicObjectCollection("categoryentryentity").addNew().set("category", cat2);
        mf.getDynamicObjectCollection("categoryentryentity").get(1).set("enable", "1");
        SaveServiceHelper.save(new DynamicObject[]{me, mf});

        // me is the only main with cat1 enabled, since mf's cat1 row has no enable value.
        assertEquals(ids(me), ids(loadTaxcMainCategoryByOrgId(List.of(e, f), hk, cat1, false)));
        // mf has cat2 enabled but is not a taxpayer, and with true nothing is found.
        assertEquals(0, loadTaxcMainCategoryByOrgId(List.of(e, f), hk, cat2, true).length);
        assertEquals(ids(me), ids(loadTaxcMainCategoryByIsTaxpayerForHws(List.of(e, f), hk, cat1, true)));
        assertEquals(List.of(e), loadTaxcMainOrgIdsByIsTaxpayerForHws(hk, cat1, true));
        // Any of the listed systems and categories will do, yet mf is not returned. With CHN alone
        // nothing is returned, because both mains are under HK.
        assertEquals(ids(me), ids(queryBatchTaxcMainByOrgIds(List.of(e, f), List.of(hk, chn), List.of(cat1, cat2))));
        assertEquals(0, queryBatchTaxcMainByOrgIds(List.of(e, f), List.of(chn), List.of(cat1, cat2)).length);
    }

    @Test
    void taxpayersMustFillInTheirNameCodeAndTaxOffice() {
        Long a = org("A", "1");
        Long b = org("B", "1");
        Long g = org("G", "1");
        Long h = org("H", "1");
        main(a, "taxpayer", "Alpha", "unifiedsocialcode", "USC-A", "taxoffice", 501L);
        main(b, "taxpayer", "Beta");
        main(g, "istaxpayer", false);
        // h's main has no tax org.
        main(h, "taxorg", null);

        // Only b is reported, keyed by org id, "_" and taxation system id. Its message names org B
        // and says the unified social credit code and the tax office are not filled in; g, which
        // is not a taxpayer, and h give no entry.
        Map<String, String> result = checkTaxPayersMustInput(List.of(a, b, g, h), chn);
        assertEquals(Map.of(b + "_" + chn, "纳税主体“org B”的统一社会信用代码、主管税务机关未填写。"), result);
    }

    private DynamicObject ver(Long org, String tax, String modifydate, String before, String after, String taxpayertype) {
        // Each version holds a taxenddate row and a taxpayertype row with the type code. The
        // assertions below show the taxenddate row's after value taken as the start of the period
        // the version opens.
        DynamicObject v = BusinessDataServiceHelper.newDynamicObject("tctb_tax_ver_normal");
        v.set("org", org);
        v.set("taxtype", tax);
        v.set("modifydate", d(modifydate));
        DynamicObject end = v.getDynamicObjectCollection("entryentity").addNew();
        end.set("modifycontexttitleysjbs", "taxenddate");
        end.set("modifycontexbefore", before);
        end.set("modifycontexafter", after);
        DynamicObject type = v.getDynamicObjectCollection("entryentity").addNew();
        type.set("modifycontexttitleysjbs", "taxpayertype");
        type.set("modifycontexaftercode", taxpayertype);
        SaveServiceHelper.save(new DynamicObject[]{v});
        return v;
    }

    @Test
    void taxVersionInForceAndTheVatPeriodItOpens() {
        Long a = org("A", "1");
        DynamicObject v1 = ver(a, "zzs", "2020-01-05", null, "2020-01-01", "ybnsr");
        DynamicObject v2 = ver(a, "zzs", "2021-06-01", "2020-01-01", "2021-07-01", "xgmnsr");
        // unusable end dates are skipped
        ver(a, "zzs", "2022-03-01", "2021-07-01", "", "ybnsr");
        ver(a, "zzs", "2022-02-01", "2021-07-01", "not a date", "ybnsr");
        // A qysds version from 2019-01-01 would cover 2019-06-01, yet the zzs lookup there gives
        // null, so only versions of the asked tax type count.
        ver(a, "qysds", "2023-01-01", null, "2019-01-01", "x");

        // v1 opens 2020-01-01 and v2 opens 2021-07-01, so 2020-06-01 falls to v1, as does
        // 2020-01-01 itself because the start is inclusive.
        assertEquals(v1.getPkValue(), getTaxVer(a, "zzs", d("2020-06-01")).getPkValue());
        assertEquals(v1.getPkValue(), getTaxVer(a, "zzs", d("2020-01-01")).getPkValue());
        // With no date, the latest usable version, v2, is given.
        assertEquals(v2.getPkValue(), getTaxVer(a, "zzs", null).getPkValue());
        assertNull(getTaxVer(a, "zzs", d("2019-06-01")));

        // The period runs from v1's date to v2's, with v1's taxpayer type ybnsr.
        Map<String, Object> period = getZzsTaxVer(a, d("2020-06-01"));
        assertEquals(Map.of("taxpayertype", "ybnsr", "taxstartdate", d("2020-01-01"),
                "taxenddate", d("2021-07-01")), period);
        // v2 has no later usable version, so no end date is set.
        period = getZzsTaxVer(a, d("2022-01-01"));
        assertEquals("xgmnsr", period.get("taxpayertype"));
        assertEquals(d("2021-07-01"), period.get("taxstartdate"));
        assertFalse(period.containsKey("taxenddate"));
        // Before any version, the map holds only taxstartdate, set to null.
        period = getZzsTaxVer(a, d("2019-06-01"));
        assertTrue(period.containsKey("taxstartdate") && period.get("taxstartdate") == null && period.size() == 1);
    }
}
