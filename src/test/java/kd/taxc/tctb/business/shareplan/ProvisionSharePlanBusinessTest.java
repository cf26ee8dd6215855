/*
 * Tests the share-plan queries over the fixed plans and share plans described on the setup. The
 * query, load and provision or tax variants differ in what they keep. The criteria are the share
 * plan's enable value, each shared plan's enable value, kind, tax category and tax system, and,
 * for the dated variant, whether a plan is in force during a period. Results are turned into short
 * strings of numbers, so each test compares plain lists of text.
 */
package kd.taxc.tctb.business.shareplan;

import static kd.taxc.tctb.business.provision.Fixture.date;
import static kd.taxc.tctb.business.OrmData.save;
import static kd.taxc.tctb.business.provision.Fixture.share;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.Store;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.constant.BaseTaxCategory;
import kd.taxc.tctb.business.provision.Fixture;

class ProvisionSharePlanBusinessTest {
    private Fixture f;
    private List<Long> orgs;
    private Long zzs;
    private Long sys;
    private DynamicObject pj;
    private DynamicObject ps;
    private DynamicObject s1;
    private DynamicObject s3;

    /**
     * S1 (enabled) shares to O1 provision plan PJ, tax plan PS, PQ of another category and
     * disabled PD; S2 (disabled) shares PJ to O1; S3 (old, no enable value) shares PS to O2.
     */
    @BeforeEach
    void data() {
        Store.clear();
        f = new Fixture();
        // These are the two fixture org ids, O1 then O2, in the order the tests index them.
        orgs = List.of((Long) f.o1.getPkValue(), (Long) f.o2.getPkValue());
        zzs = (Long) f.zzs.getPkValue();
        sys = (Long) f.sys.getPkValue();
        // PJ runs through 2024 only. PS has no end date, so it stays in force in every later
        // period.
        pj = f.plan("PJ", ",1,", f.zzs, "2024-01-01", "2024-12-31");
        ps = f.plan("PS", ",2,", f.zzs, "2024-01-01", null);
        DynamicObject pq = f.plan("PQ", ",1,", f.qysds, "2024-01-01", null);
        // The trailing pair disables PD, so S1 shares it but the category queries below leave it
        // out.
        DynamicObject pd = f.plan("PD", ",1,", f.zzs, "2024-01-01", null, "enable", "0");
        s1 = share("tctb_jtfa_shareplan", "S1", "1", f.o1, pj, ps, pq, pd);
        share("tctb_jtfa_shareplan", "S2", "0", f.o1, pj);
        // S3 has an empty enable value, and the expected results treat it as enabled.
        s3 = share("tctb_jtfa_shareplan", "S3", "", f.o2, ps);
    }

    /** Each share plan as its number and the numbers of the plans it shares. */
    private static List<String> shared(DynamicObject... shares) {
        // For example, S1 sharing PJ and PQ becomes "S1[PJ, PQ]": the number with the list's
        // toString appended.
        return Stream.of(shares).map(s -> s.getString("number") + s.getDynamicObjectCollection("ruleentity").stream()
                .map(r -> r.getDynamicObject("rule").getString("number")).collect(Collectors.toList())).collect(Collectors.toList());
    }

    /** Each query row as its share plan's number and its plan's number. */
    private static List<String> rows(Collection<DynamicObject> rows) {
        // Each row is a flat query result whose id is the share plan and whose ruleentity.rule is
        // the plan id. Both are loaded to get their numbers, and the strings are sorted so query
        // order does not matter.
        return rows.stream().map(r -> number("tctb_jtfa_shareplan", r.get("id")) + ":" + number("tctb_jtfa", r.get("ruleentity.rule")))
                .sorted().collect(Collectors.toList());
    }

    private static String number(String entity, Object id) {
        return BusinessDataServiceHelper.loadSingle(id, entity).getString("number");
    }

    @Test
    void sharePlansByIdsRulesAndOrgs() {
        // With no id filter, all three share plans come back in the order S3, S2, S1. Only the
        // two-letter numbers are compared.
        assertEquals(List.of("S3", "S2", "S1"), shared(ProvisionSharePlanBusiness.querySharePlanByIds(null)).stream()
                .map(s -> s.substring(0, 2)).collect(Collectors.toList()));
        assertEquals(List.of("S1[PJ, PS, PQ, PD]"), shared(ProvisionSharePlanBusiness.querySharePlanByIds(List.of((Long) s1.getPkValue()))));
        List<Long> all = Stream.of(ProvisionSharePlanBusiness.querySharePlanByIds(null)).map(s -> (Long) s.getPkValue()).collect(Collectors.toList());
        // Of all three, only S1 comes back, listing just PJ and PQ. Disabled S2, disabled PD and
        // PS are dropped, while PQ of another tax category stays.
        assertEquals(List.of("S1[PJ, PQ]"), shared(ProvisionSharePlanBusiness.queryProvisionSharePlanByIds(all)));
        assertEquals(List.of("S3[PS]"), shared(ProvisionSharePlanBusiness.querySharePlanById((Long) s3.getPkValue())));
        // S3 shares only PS, so the provision variant finds nothing and returns null.
        assertNull(ProvisionSharePlanBusiness.queryProvisionSharePlanById((Long) s3.getPkValue()));
        // S1 holds PS among its plans, yet the returned copy lists only PJ and PQ. S3, which
        // shares PS too, is not returned.
        assertEquals(List.of("S1[PJ, PQ]"), shared(ProvisionSharePlanBusiness.queryProvisionSharePlanByRuleIds(List.of((Long) ps.getPkValue()))));
        assertEquals(List.of("S3[PS]"), shared(ProvisionSharePlanBusiness.querySharePlanByOrgIds(List.of(orgs.get(1)))));
        // O2 has only S3, which holds nothing the provision variant keeps.
        assertEquals(0, ProvisionSharePlanBusiness.queryProvisionSharePlanByOrgIds(List.of(orgs.get(1))).length);

        // The tax org rows reuse the fixture org ids. Only O1 is a taxpayer, and only O1 is
        // returned.
        save("bastax_taxorg", "id", orgs.get(0), "number", "O1", "istaxpayer", true);
        save("bastax_taxorg", "id", orgs.get(1), "number", "O2", "istaxpayer", false);
        assertEquals(List.of(orgs.get(0)), ProvisionSharePlanBusiness.queryTaxcOrgByOrgIdAndIsTaxpayer(orgs).stream()
                .map(DynamicObject::getPkValue).collect(Collectors.toList()));
    }

    @Test
    void sharePlansByOrgsAndCategoryKeepEnabledOnes() {
        // S2 is disabled, PQ is qysds and PD is disabled, so three rows remain, S3 included
        // despite its empty enable value.
        assertEquals(List.of("S1:PJ", "S1:PS", "S3:PS"), rows(ProvisionSharePlanBusiness.querySharePlanByOrgIdsAndCategoryId(orgs, zzs, sys)));
        assertEquals(List.of("S1:PJ"), rows(ProvisionSharePlanBusiness.queryProvisionSharePlanByOrgIdsAndCategoryId(orgs, zzs, sys)));
        // The load form keeps disabled S2 as an empty plan and keeps PQ in S1, dropping only PD.
        // The strings are sorted before comparing.
        assertEquals(List.of("S1[PJ, PS, PQ]", "S2[]", "S3[PS]"),
                shared(ProvisionSharePlanBusiness.loadSharePlanByOrgIdsAndCategoryId(orgs, zzs, sys)).stream().sorted().collect(Collectors.toList()));
        assertEquals(List.of("S1[PJ, PQ]"), shared(ProvisionSharePlanBusiness.loadProvisionSharePlanByOrgIdsAndCategoryId(orgs, zzs, sys)));
        // The tax form keeps only PS, from both S1 and S3.
        assertEquals(List.of("S1[PS]", "S3[PS]"), shared(ProvisionSharePlanBusiness.loadTaxSharePlanByOrgIdsAndCategoryId(orgs, zzs, sys)));
        // An unknown tax system id matches nothing.
        assertEquals(0, ProvisionSharePlanBusiness.querySharePlanByOrgIdsAndCategoryId(orgs, zzs, -1L).size());
    }

    @Test
    void sharePlansInForceInAPeriod() {
        // A period starting at noon on PJ's last day still finds PJ, so the end day counts in
        // full. From January 2025 only PS is in force, and 2023 lies before every plan starts.
        assertEquals(List.of("S1:PJ", "S1:PS", "S3:PS"), rows(ProvisionSharePlanBusiness.querySharePlanByOrgIdsAndCategoryIdAndDataRange(
                orgs, zzs, sys, date("2024-12-31 12:00"), date("2025-01-31"))));
        assertEquals(List.of("S1:PS", "S3:PS"), rows(ProvisionSharePlanBusiness.querySharePlanByOrgIdsAndCategoryIdAndDataRange(
                orgs, zzs, sys, date("2025-01-01"), date("2025-01-31"))));
        assertEquals(List.of(), rows(ProvisionSharePlanBusiness.querySharePlanByOrgIdsAndCategoryIdAndDataRange(
                orgs, zzs, sys, date("2023-01-01"), date("2023-12-31"))));
        // The provision form for O1 in March 2024 keeps only PJ.
        assertEquals(List.of("S1:PJ"), rows(ProvisionSharePlanBusiness.queryProvisionSharePlanByOrgIdsAndCategoryIdAndDataRange(
                List.of(orgs.get(0)), zzs, sys, date("2024-03-01"), date("2024-03-31"))));
        // tax plans of VAT in force now
        assertEquals(List.of("S1:PS", "S3:PS"), rows(ProvisionSharePlanBusiness.querySharePlanByOrgIdsAndCategoryId(orgs, BaseTaxCategory.ZZS)));
    }
}
