/*
 * Tests the provision plan queries and helpers on four plans of category zzs and one tax area,
 * saved before each test. P1 is used for provision (use 1), P2 for tax (use 2), P3 for both with
 * an open end, and P4 is a disabled tax plan. Plan uses, book types and dimensions are stored as
 * comma-wrapped lists such as ",1,2,". Other tests link plans to orgs through share plans, append
 * plans to a share plan, and compare two plans' dimensions, dates and fields. The last test reads
 * the fixed taxation system, tax type and cycle configurations.
 */
package kd.taxc.tctb.business.provision;

import static kd.taxc.tctb.business.provision.Fixture.date;
import static kd.taxc.tctb.business.OrmData.obj;
import static kd.taxc.tctb.business.OrmData.save;
import static kd.taxc.tctb.business.provision.Fixture.share;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.impl.Store;
import kd.taxc.tctb.business.enums.provision.TaxPlanCfgEnum;
import kd.taxc.tctb.business.enums.provision.TaxPlanCycleEnum;
import kd.taxc.tctb.business.shareplan.ProvisionSharePlanBusiness;

class ProvisionPlanBusinessTest {
    /**
     * `Fixture` saves the taxation system, categories and orgs when it is constructed, so it must
     * be created after `Store.clear`.
     */
    private Fixture f;
    private DynamicObject area;
    private DynamicObject p1;
    private DynamicObject p2;
    private DynamicObject p3;
    private DynamicObject p4;

    @BeforeEach
    void data() {
        Store.clear();
        f = new Fixture();
        area = save("bastax_taxarea", "number", "A1");
        p1 = f.plan("P1", ",1,", f.zzs, "2024-01-01", "2024-12-31", "taxarea", area, "provisiondimension", ",accountorg,");
        p2 = f.plan("P2", ",2,", f.zzs, "2024-01-01", "2024-12-31", "taxarea", area, "provisiondimension", ",businessdimension,");
        p3 = f.plan("P3", ",1,2,", f.zzs, "2024-01-01", null, "taxarea", area, "provisiondimension", ",accountorg,businessdimension,");
        // P4 is saved with enable "0", so the queries by tax info and by dimensions skip it, while
        // the by-id queries still return it.
        p4 = f.plan("P4", ",2,", f.zzs, "2024-01-01", null, "taxarea", area, "enable", "0");
    }

    private static List<String> numbers(DynamicObject... plans) {
        return Stream.of(plans).map(p -> p.getString("number")).collect(Collectors.toList());
    }

    /**
     * List overload, so both array and list results can be compared with `List.of`.
     */
    private static List<String> numbers(List<DynamicObject> plans) {
        return numbers(plans.toArray(new DynamicObject[0]));
    }

    private static List<Long> ids(DynamicObject... plans) {
        return Stream.of(plans).map(p -> (Long) p.getPkValue()).collect(Collectors.toList());
    }

    @Test
    void queriesByTaxInfoIdsAndDimsKeepTheUseAsked() {
        Long sys = (Long) f.sys.getPkValue();
        Long zzs = (Long) f.zzs.getPkValue();
        Long a = (Long) area.getPkValue();
        // The arguments are taxation system, tax type and area, and only plans with use 1 come
        // back.
        assertEquals(List.of("P1", "P3"), numbers(ProvisionPlanBusiness.queryProvisionPlan(sys, zzs, a)));
        assertEquals(List.of("P2", "P3"), numbers(ProvisionPlanBusiness.queryTaxPlan(sys, zzs, a)));
        // The single-plan form gives the first match, P1 rather than P3.
        assertEquals("P1", ProvisionPlanBusiness.queryOneProvisionPlan(sys, zzs, a).getString("number"));
        assertEquals("P2", ProvisionPlanBusiness.queryOneTaxPlan(sys, zzs, a).getString("number"));
        // A null area finds no tax plan, although every saved plan has an area.
        assertNull(ProvisionPlanBusiness.queryOneTaxPlan(sys, zzs, null));

        List<Long> all = ids(p1, p2, p3, p4);
        // By ids with no use filter, all four plans come back.
        assertEquals(4, ProvisionPlanBusiness.queryPlanByIds(all).length);
        assertEquals(List.of("P1", "P3"), numbers(ProvisionPlanBusiness.queryProvisionPlanByIds(all)));
        assertEquals(List.of("P2", "P3", "P4"), numbers(ProvisionPlanBusiness.queryTaxPlanByIds(all)));

        assertEquals(List.of("P1", "P3"), numbers(ProvisionPlanBusiness.queryProvisionPlanByDims(Set.of(sys), Set.of(zzs), Set.of(a))));
        assertEquals(List.of("P2", "P3"), numbers(ProvisionPlanBusiness.queryTaxPlanByDims(Set.of(sys), Set.of(zzs), Set.of(a))));
    }

    @Test
    void taxPlansOfOrgsComeFromTheirSharePlans() {
        // Q is a qysds tax plan by account org, shared only to O1 through S1.
        DynamicObject q = f.plan("Q", ",2,", f.qysds, "2024-01-01", null, "provisiondimension", ",accountorg,");
        share("tctb_jtfa_shareplan", "S1", "1", f.o1, p1, p2, q);
        share("tctb_jtfa_shareplan", "S2", "1", f.o2, p3);
        Long o1 = (Long) f.o1.getPkValue();
        Long o2 = (Long) f.o2.getPkValue();
        Long zzs = (Long) f.zzs.getPkValue();

        // O1 shares P1, P2 and Q, but only P2 is a zzs tax plan.
        assertEquals(List.of("P2"), numbers(ProvisionPlanBusiness.queryTaxPlanByOrgIdAndTaxcategory(o1, zzs)));
        assertEquals(List.of("P2", "Q"), numbers(ProvisionPlanBusiness.queryTaxPlanByOrgIdAndTaxcategorys(o1, List.of(zzs, (Long) f.qysds.getPkValue()))));
        // P2 comes from O1's share plan and P3 from O2's.
        assertEquals(List.of("P2", "P3"), numbers(ProvisionPlanBusiness.queryTaxPlanByOrgIdsAndTaxcategory(List.of(o1, o2), zzs)));
        // P2 of O1 is by business dimension only; P3 of O2 is by account org
        assertFalse(ProvisionPlanBusiness.ifOrgHasOrgDimensionTaxPlan(o1, zzs));
        assertTrue(ProvisionPlanBusiness.ifOrgHasOrgDimensionTaxPlan(o2, zzs));
        // Through Q, which is by account org, O1 does count for qysds.
        assertTrue(ProvisionPlanBusiness.ifOrgHasOrgDimensionTaxPlan(o1, (Long) f.qysds.getPkValue()));
    }

    @Test
    void specifiedSharingAppendsPlansToSharePlans() {
        DynamicObject s = share("tctb_jtfa_shareplan", "S1", "1", f.o1, p1);
        // P2 and P3 are appended after the existing P1, as the reloaded rules show.
        assertTrue(ProvisionPlanBusiness.specifiedSharing(List.of((Long) s.getPkValue()), ids(p2, p3)).isSuccess());
        DynamicObject saved = ProvisionSharePlanBusiness.querySharePlanById((Long) s.getPkValue());
        assertEquals(List.of("P1", "P2", "P3"), saved.getDynamicObjectCollection("ruleentity").stream()
                .map(r -> r.getDynamicObject("rule").getString("number")).collect(Collectors.toList()));
    }

    @Test
    void planUseFlags() {
        DynamicObject old = obj("tctb_jtfa", "planuse", "");
        // The two Boolean arguments ask about provision use and tax use: `true` requires the use,
        // `false` requires its absence, and `null` leaves it unchecked, so P1 with ",1," passes
        // (true, null) but fails (null, true) and (false, null).
        assertTrue(ProvisionPlanBusiness.checkPlanUseMulti(p1, true, null));
        assertFalse(ProvisionPlanBusiness.checkPlanUseMulti(p1, null, true));
        assertFalse(ProvisionPlanBusiness.checkPlanUseMulti(p1, false, null));
        assertTrue(ProvisionPlanBusiness.checkPlanUseMulti(p3, true, true));
        assertFalse(ProvisionPlanBusiness.checkPlanUseMulti(p3, false, true));
        // a plan from before plan uses is a provision plan
        assertTrue(ProvisionPlanBusiness.checkPlanUseMulti(old, true, false));
        assertFalse(ProvisionPlanBusiness.checkPlanUseMulti(old, null, true));
    }

    /**
     * Builds an unsaved plan for the comparisons, adding one `businessdimension` row for each
     * `businessDims` value, in the order given.
     */
    private DynamicObject dims(String planuse, String booktype, String cycle, String start, String end, DynamicObject... businessDims) {
        DynamicObject d = obj("tctb_jtfa", "planuse", planuse, "booktype", booktype, "cycle", cycle, "taxsystem", f.sys,
                "taxtype", f.zzs, "taxarea", area, "startdate", date(start), "enddate", date(end));
        Stream.of(businessDims).forEach(b -> d.getDynamicObjectCollection("businessdimension").addNew().set("fbasedataid", b));
        return d;
    }

    @Test
    void dimensionsAndDatesMatch() {
        DynamicObject m1 = save("tctb_orgmap", "number", "M1");
        DynamicObject m2 = save("tctb_orgmap", "number", "M2");
        DynamicObject d = dims(",1,2,", "", "month", "2024-01-01", "2024-06-30", m1, m2);
        // Neither the order of the uses nor of the business dimensions matters, and a start at
        // 10:00 on the first plan's last day still counts as an overlap.
        assertTrue(ProvisionPlanBusiness.matchDimension(d, dims(",2,1,", "", "month", "2024-06-30 10:00", null, m2, m1)));
        // A different cycle fails `matchDimension`.
        assertFalse(ProvisionPlanBusiness.matchDimension(d, dims(",1,2,", "", "season", "2024-01-01", null, m1, m2)));
        // The uses must be equal, not merely overlap.
        assertFalse(ProvisionPlanBusiness.matchDimension(d, dims(",1,", "", "month", "2024-01-01", null, m1, m2)));
        // A start after the first plan's end fails.
        assertFalse(ProvisionPlanBusiness.matchDimension(d, dims(",1,2,", "", "month", "2024-07-01", null, m1, m2)));
        // One missing business dimension is enough to fail.
        assertFalse(ProvisionPlanBusiness.matchDimension(d, dims(",1,2,", "", "month", "2024-01-01", null, m1)));

        // share matching: uses and book types need a value in common; no book types at all also match
        assertTrue(ProvisionPlanBusiness.matchDimensionShare(d, dims(",2,", "", "year", "2024-06-30 10:00", null)));
        assertFalse(ProvisionPlanBusiness.matchDimensionShare(dims(",1,", "", "", "2024-01-01", null), dims(",2,", "", "", "2024-01-01", null)));
        // Book types on one side and none on the other do not match.
        assertFalse(ProvisionPlanBusiness.matchDimensionShare(d, dims(",1,", ",b1,", "", "2024-01-01", null)));
        assertTrue(ProvisionPlanBusiness.matchDimensionShare(dims(",1,", ",b1,b2,", "", "2024-01-01", null), dims(",1,", ",b2,", "", "2024-01-01", null)));
        assertFalse(ProvisionPlanBusiness.matchDimensionShare(d, dims(",2,", "", "", "2024-07-01", null)));

        // without day rounding the time of day decides
        assertFalse(ProvisionPlanBusiness.hasDateDuplicate(d, dims("", "", "", "2024-06-30 10:00", null)));
        // A start exactly at the first plan's end counts as a duplicate, so the end bound is
        // inclusive.
        assertTrue(ProvisionPlanBusiness.hasDateDuplicate(d, dims("", "", "", "2024-06-30", "2024-08-01")));

        DynamicObject other = dims(",1,2,", "", "season", "2024-01-01", "2024-06-30", m2, m1);
        other.set("taxtype", f.qysds);
        // `compareDiff` names the fields that differ, tax type by its `taxtype.id` path; the
        // reversed business dimension order is not reported.
        assertEquals(Set.of("cycle", "taxtype.id"), Set.of(ProvisionPlanBusiness.compareDiff(d, other)));
        assertEquals(0, ProvisionPlanBusiness.compareDiff(d, d).length);
        assertTrue(Arrays.asList(ProvisionPlanBusiness.compareDiff(d, dims(",1,2,", "", "month", "2024-01-01", "2024-06-30", m1)))
                .contains("businessdimension"));
    }

    @Test
    void planConfigurations() {
        // The use may be given bare, as "1", or comma-wrapped, as ",2,"; use 1 allows eight
        // taxation system numbers and use 2 only 001.
        assertEquals(Set.of("001", "AUS", "DEU", "USA", "JAP", "SGP", "GBR", "HKG"), Set.copyOf(ProvisionPlanBusiness.getUsabaleTaxsys("1")));
        assertEquals(Set.of("001"), Set.copyOf(ProvisionPlanBusiness.getUsabaleTaxsys(",2,")));
        // Uses "2,1" together give tax types 001 to 003 for system 001, while use 2 under AUS
        // gives none.
        assertEquals(Set.of("001", "002", "003"), Set.copyOf(ProvisionPlanBusiness.getUsabaleTaxtype("2,1", "001")));
        assertTrue(ProvisionPlanBusiness.getUsabaleTaxtype("2", "AUS").isEmpty());

        assertArrayEquals(new boolean[]{true, true, false}, ProvisionPlanBusiness.isdimprovisionCfg(TaxPlanCfgEnum.JT_001_001));
        assertArrayEquals(new boolean[]{true, false, true}, ProvisionPlanBusiness.isdimprovisionCfg(TaxPlanCfgEnum.JTJS_001_002));
        assertArrayEquals(new boolean[]{false, false, false}, ProvisionPlanBusiness.isdimprovisionCfg(TaxPlanCfgEnum.JT_001_011));
        // A null configuration gives all three flags false.
        assertArrayEquals(new boolean[]{false, false, false}, ProvisionPlanBusiness.isdimprovisionCfg(null));
        assertArrayEquals(new boolean[]{false, false, false}, ProvisionPlanBusiness.cycleCfg(TaxPlanCfgEnum.JS_001_009));
        assertArrayEquals(new boolean[]{true, true, true}, ProvisionPlanBusiness.cycleCfg(TaxPlanCfgEnum.JS_001_002));

        // The use order is ignored, so ",2,1," resolves to `JTJS_001_002`, while the unknown use
        // "3" gives null.
        TaxPlanCfgEnum cfg = TaxPlanCfgEnum.valueOf(",2,1,", "001", "002");
        assertEquals(TaxPlanCfgEnum.JTJS_001_002, cfg);
        assertNull(TaxPlanCfgEnum.valueOf("3", "001", "002"));
        // The configuration's allowed cycles become combo items, month and then season, the second
        // carrying a fixed caption.
        List<ComboItem> combos = TaxPlanCycleEnum.getCombos(cfg.getTaxPlanCycleEnums());
        assertEquals(List.of("month", "season"), combos.stream().map(ComboItem::getValue).collect(Collectors.toList()));
        assertEquals("季", combos.get(1).getCaption().toString());
        // The whole list holds four cycles in a fixed order.
        assertEquals(List.of("month", "season", "halfyear", "year"),
                TaxPlanCycleEnum.getWholeCombos().stream().map(ComboItem::getValue).collect(Collectors.toList()));
    }
}
