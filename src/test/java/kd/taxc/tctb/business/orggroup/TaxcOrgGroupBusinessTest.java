/*
 * Tests the static org group queries against two saved groups: `g1`, covering orgs A and B with a
 * dimension row on A, and `g2`, a stopped one-year group holding A alone. Each query is checked
 * for which groups or org rows it returns for a given tax type, declaration, summary way, status
 * and date window. The tests also cover how that window is compared with a group's effective and
 * invalid dates, and whether an audit is needed. A last test reads the bill change configuration
 * and instantiates its log service by class name.
 */
package kd.taxc.tctb.business.orggroup;

import static kd.taxc.tctb.business.OrmData.save;

import static kd.taxc.tctb.business.orggroup.TaxcOrgGroupBusiness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.Store;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.business.changemodel.service.impl.BillLogService;
import kd.taxc.common.util.DateUtils;

class TaxcOrgGroupBusinessTest {

    /**
     * Org ids and the two groups as last saved; a test may change `g1` and save it again.
     */
    private long a;
    private long b;
    private DynamicObject g1;
    private DynamicObject g2;

    @BeforeEach
    void clean() {
        // Clearing first means A and B are the only orgs these tests save.
        Store.clear();
        a = (Long) save("bos_org", "number", "A").getPkValue();
        b = (Long) save("bos_org", "number", "B").getPkValue();
        // g1: VAT, enabled and audited, 2020-01-01 .. 2030-01-01; A head office, B branch
        g1 = group("G1", "2", "C", "zzs", "2020-01-01", "2030-01-01");
        // The dimension row is added only on A's org row; the multi-dimension test reads it back
        // from the first org row of the group it finds.
        row(g1, a, "zjg").getDynamicObjectCollection("dimensionrow").addNew().set("dimtype", "dept");
        row(g1, b, "fzjg");
        SaveServiceHelper.save(new DynamicObject[]{g1});
        // g2: income tax, stopped, 2019 only; A a branch
        g2 = group("G2", "3", "A", "qysds", "2019-01-01", "2019-12-31");
        row(g2, a, "fzjg");
        SaveServiceHelper.save(new DynamicObject[]{g2});
    }


    /**
     * Builds an unsaved group with the same summary way, org type, purposes "1,2" and step summary
     * for every group, so groups differ only in number, status, bill status, tax type and dates.
     */
    private static DynamicObject group(String number, String status, String billstatus, String taxtype, String from, String to) {
        DynamicObject g = BusinessDataServiceHelper.newDynamicObject("tctb_org_group_latest");
        g.set("number", number);
        g.set("status", status);
        g.set("billstatus", billstatus);
        g.set("taxtype", taxtype);
        g.set("summaryway", "hz");
        g.set("summaryorgtype", "1");
        g.set("summarypurpose", "1,2");
        g.set("stepsummary", true);
        g.set("effectdate", d(from));
        g.set("invaliddate", d(to));
        return g;
    }

    private static DynamicObject row(DynamicObject group, long org, String declaration) {
        DynamicObject row = group.getDynamicObjectCollection("orgrow").addNew();
        row.set("orgid", org);
        row.set("declaration", declaration);
        return row;
    }

    private static Date d(String text) {
        return DateUtils.stringToDate(text);
    }

    private static List<Object> ids(DynamicObject... objs) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject obj : objs) {
            ids.add(obj.getPkValue());
        }
        return ids;
    }

    /**
     * Reads `orgrow.orgid` from each element, so it takes the flattened org rows that the row
     * queries return rather than whole groups.
     */
    private static List<Object> orgs(Collection<DynamicObject> rows) {
        List<Object> ids = new ArrayList<>();
        rows.forEach(r -> ids.add(r.get("orgrow.orgid")));
        return ids;
    }

    @Test
    void orgGroupQueriesFilterByTaxTypeWayDeclarationAndDates() {
        Date from = d("2021-01-01");
        Date to = d("2022-01-01");
        // Only the summary way differs between this line and the next, so the false result shows
        // that `isFzjg` filters on it.
        assertTrue(isFzjg(b, "zzs", "hz", from, to, "2"));
        assertFalse(isFzjg(b, "zzs", "fb", from, to, "2"));
        assertTrue(checkOrgDeclaration(b, "zzs", "fzjg", from, to, "2"));
        assertFalse(checkOrgDeclaration(a, "zzs", "fzjg", from, to, "2"));
        assertEquals(1, queryOrgGroup(a, "zjg", "zzs", "2").size());
        // Order is asserted here: A then B, as saved, while the declaration query further down
        // gives B then A.
        assertEquals(List.of(a, b), orgs(queryOrgGroup("zzs", from, to, "2")));
        assertEquals(1, queryOrgGroupByOrgIdAndTaxType(a, "zzs", from, to, "2").size());
        assertEquals(1, queryOrgGroupByOrgIdAndTaxType(a, "zzs", from, to).size());
        // Both ids are asked for, yet `g2` is dropped because it does not have the status "2"
        // passed in.
        assertEquals(ids(g1), ids(queryOrgGroupByIds(List.of((Long) g1.getPkValue(), (Long) g2.getPkValue()), "2")));
        // now lies within g1 only
        assertEquals(ids(g1), ids(queryOrgGroupByOrgIds(List.of(a))));
        // The lookup by number returns `g2` although it is stopped.
        assertEquals(g2.getPkValue(), queryOrgGroupByNumber("G2").getPkValue());
        assertEquals(List.of(b, a), orgs(queryOrgGroupByIdsAndDeclaration(List.of((Long) g1.getPkValue(), (Long) g2.getPkValue()), "fzjg")));
        assertEquals(1, queryOrgGroupByOrgIdAndSummaryorgtype(a, "1", from, to, "2").size());
        assertEquals(1, queryOrgGroup(a, "zzs", "zjg", from, to, "2").size());
        assertEquals(1, queryOrgGroup(a, from, to, "2").size());
        // With status "3" and a window inside 2019, A is found through `g2`.
        assertEquals(1, queryOrgGroup(a, d("2019-03-01"), d("2019-04-01"), "3").size());

        // `loadAllOrgGroup` returns both groups regardless of status.
        assertEquals(2, loadAllOrgGroup().length);
        assertEquals(ids(g1), ids(loadAllEnableOrgGroup()));
        // Asking for both tax types still yields only `g1`, the enabled group.
        assertEquals(ids(g1), ids(loadAllEnableOrgGroupByTaxtype(List.of("zzs", "qysds"))));
        // a stopped group is not given even by its id
        assertEquals(List.of(), ids(loadAllOrgGroupById(List.of((Long) g2.getPkValue()))));
        assertEquals(ids(g1), ids(loadAllOrgGroupById(List.of((Long) g1.getPkValue()))));
    }

    @Test
    void validityDatesAreStrictButByDayInclusive() {
        Date start = d("2020-01-01");
        Date end = d("2030-01-01");
        // with a status: the query window must lie strictly inside the group's
        assertEquals(0, queryOrgGroupByOrgIdAndTaxType(a, "zzs", start, d("2021-01-01"), "2").size());
        assertEquals(0, queryOrgGroupByOrgIdAndTaxType(a, "zzs", d("2021-01-01"), end, "2").size());
        // the valid-group query counts both ends, cut to the day
        assertEquals(1, queryOrgGroupByOrgIdAndTaxType(a, "zzs", new Date(start.getTime() + 3600_000L), end).size());
        assertEquals(0, queryOrgGroupByOrgIdAndTaxType(a, "zzs", d("2019-12-31"), end).size());
        // and needs the group audited
        g1.set("billstatus", "B");
        SaveServiceHelper.save(new DynamicObject[]{g1});
        assertEquals(0, queryOrgGroupByOrgIdAndTaxType(a, "zzs", start, end).size());
        // a group without an invalid date is open-ended
        g1.set("invaliddate", null);
        SaveServiceHelper.save(new DynamicObject[]{g1});
        assertTrue(isFzjg(b, "zzs", "hz", d("2021-01-01"), d("2099-01-01"), "2"));
    }

    @Test
    void multiDimensionQueryNarrowsByPurposeStepSummaryAndDay() {
        // The purpose "2" and step summary `true` are checked against g1's purposes "1,2" and its
        // `stepsummary`; g1's exact date range is accepted here.
        DynamicObject[] found = queryOrgGroupForMultiDimension(List.of(a), "zzs", "2", true,
                d("2020-01-01"), d("2030-01-01"));
        assertEquals(ids(g1), ids(found));
        assertEquals("dept", found[0].getDynamicObjectCollection("orgrow").get(0).getDynamicObjectCollection("dimensionrow").get(0).getString("dimtype"));
        // Purpose "3" is not among g1's "1,2".
        assertEquals(0, queryOrgGroupForMultiDimension(List.of(a), "zzs", "3", true, d("2021-01-01"), d("2021-02-01")).length);
        // Step summary `false` does not match g1's `true`.
        assertEquals(0, queryOrgGroupForMultiDimension(List.of(a), "zzs", "2", false, d("2021-01-01"), d("2021-02-01")).length);
        // A window ending one day after g1's invalid date leaves it out.
        assertEquals(0, queryOrgGroupForMultiDimension(List.of(a), "zzs", "2", true, d("2021-01-01"), d("2030-01-02")).length);
        // `g2` covers this 2019 window with tax type qysds, yet it is not returned.
        assertEquals(0, queryOrgGroupForMultiDimension(List.of(a), "qysds", "2", true, d("2019-02-01"), d("2019-03-01")).length);
    }

    @Test
    void changeConfigurationNamesEntriesBillFieldsAndItsLogService() throws Exception {
        // The configuration maps each entry name to its entity, change type field and source id
        // field, and its `_config` entry holds the log service class name.
        Map<String, Map<String, String>> config = new OrgGroupXBillChangeService().getXBillEntryAndOp();
        assertEquals(Map.of("entity", "dimensionrow", "changetype", "entrychangetype2", "srcid", "entrysrcid2"), config.get("dimensionrow"));
        // The class is created by reflection, so it needs a no-argument constructor that can be
        // reached from here.
        Object log = Class.forName(config.get("_config").get("logservice")).getDeclaredConstructor().newInstance();
        assertTrue(log instanceof BillLogService);

        OrgGroupXBillLogService logService = (OrgGroupXBillLogService) log;
        // Aliases are looked up by entry and field name and compared with fixed localized
        // captions.
        assertEquals("组织名称", logService.displayFieldAlias(g1, "orgrow", "orgid"));
        assertEquals("维度类型", logService.displayFieldAlias(g1, "dimensionrow", "dimtype"));
    }
}
