/*
 * Tests the approval-bill lookups of HzspBusiness, the rule-type service and the rule service
 * against an ORM store that is cleared and reseeded before each test. The seed holds bill type T1
 * linking object types biz_bill and hzsp_bill, rules R1 (enabled) and R2 (disabled) on T1, an
 * enabled rule R9 on a second type T9, and share plans P1 holding R1 and P2 holding R2. Each test
 * reads back through the business methods and checks ids, numbers and counts against that seed.
 */
package kd.taxc.tctb.business.hzsp;

import static kd.taxc.tctb.business.OrmData.save;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.impl.Store;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class HzspTest {

    private final HzspBusiness business = new HzspBusiness();
    private DynamicObject billType;
    private DynamicObject rule;
    private DynamicObject plan;

    @BeforeEach
    void setUp() {
        // Clearing first keeps counts such as the two share plans and two rule types limited to
        // what this method and the test itself save.
        Store.clear();
        DynamicObject biz = save("bos_objecttype", "number", "biz_bill");
        DynamicObject hzsp = save("bos_objecttype", "number", "hzsp_bill");
        billType = save("tctb_hzsp_bill_type", "number", "T1", "billname", biz, "hzspbillname", hzsp);
        rule = save("tctb_hzsp_rule", "number", "R1", "enable", "1", "hzspbilltype", billType);
        DynamicObject disabled = save("tctb_hzsp_rule", "number", "R2", "enable", "0", "hzspbilltype", billType);
        // R9 sits on another bill type, so the lookup by T1 is expected to return R1 alone, with
        // neither R9 nor the disabled R2 on T1.
        save("tctb_hzsp_rule", "number", "R9", "enable", "1", "hzspbilltype", save("tctb_hzsp_bill_type", "number", "T9"));
        plan = sharePlan("P1", rule);
        sharePlan("P2", disabled);
    }

    /**
     * Each plan gets one rule row and one org row; every call saves a fresh bos_org numbered O1,
     * so the two plans point at different org records with the same number.
     */
    private static DynamicObject sharePlan(String number, DynamicObject rule) {
        DynamicObject plan = BusinessDataServiceHelper.newDynamicObject("tctb_hzsp_rule_shareplan");
        plan.set("number", number);
        plan.getDynamicObjectCollection("ruleentity").addNew().set("rule", rule);
        plan.getDynamicObjectCollection("orgentity").addNew().set("org", save("bos_org", "number", "O1"));
        SaveServiceHelper.save(new DynamicObject[]{plan});
        return plan;
    }

    @Test
    void billTypeLookups() {
        Long id = (Long) billType.getPkValue();
        assertEquals("hzsp_bill", business.queryHzspBillTypeById(id));
        assertEquals("biz_bill", business.queryBizBillTypeById(id));
        assertEquals("T1", business.queryBizBillObjectTypeById(id).getString("number"));
        // The two reverse lookups go from an object-type number back to the bill type's id, one
        // from the biz side and one from the hzsp side.
        assertEquals(List.of(id), business.queryHzspBillByBizKey("biz_bill"));
        assertEquals(List.of(id), business.queryBizBillByHzspKey("hzsp_bill"));
    }

    @Test
    void rulesAndSharePlans() {
        assertEquals(List.of(rule.getPkValue()), business.queryHzspRuleByHzspBillType((Long) billType.getPkValue()));
        assertEquals(List.of(plan.getPkValue()), business.queryShareHzspRuleOrgByRuleId(List.of((Long) rule.getPkValue())));
        // A null rule list is expected to match every plan, here both P1 and P2.
        assertEquals(2, business.queryShareHzspRuleOrgByRuleId(null).size());
        assertEquals("P1", business.queryHzspRuleSharePlanById((Long) plan.getPkValue()).getString("number"));
        // An unknown id is expected to give null rather than throw.
        assertNull(business.queryHzspRuleSharePlanById(-1L));

        DynamicObject type = save("tctb_hzsp_rule_type", "number", "RT");
        save("tctb_hzsp_rule_type", "number", "RU");
        HzspRuleTypeService types = new HzspRuleTypeService();
        assertEquals(2, types.queryHzspRuleType().length);
        assertEquals("RT", types.queryHzspRuleTypeById((Long) type.getPkValue())[0].getString("number"));
        assertEquals(0, types.queryHzspRuleTypeById(-1L).length);
        assertEquals(1, new HzspRuleService().queryHzspRuleByID((Long) rule.getPkValue()).length);
    }

    @Test
    void billsThatMadeAnApprovalBill() {
        // The approval bill is audited ("C") and lists billid "11" as a string, while the lookup
        // below is given Long ids.
        DynamicObject hzspBill = BusinessDataServiceHelper.newDynamicObject("tctb_hzsp_bill");
        hzspBill.set("billstatus", "C");
        hzspBill.getDynamicObjectCollection("entryentity").addNew().set("billid", "11");
        SaveServiceHelper.save(new DynamicObject[]{hzspBill});

        // 11 is expected true because the saved bill lists it, and 12, which no bill lists, false;
        // every asked id appears in the map.
        Map<Long, Boolean> made = business.queryBillIsCreateHzspBillByBillIdAndBillKey(List.of(11L, 12L), "tctb_hzsp_bill", null);
        assertEquals(Map.of(11L, true, 12L, false), made);
        // A non-null third argument, List.of("A"), is expected to exclude the seeded bill, so 11
        // turns false.
        assertEquals(Map.of(11L, false), business.queryBillIsCreateHzspBillByBillIdAndBillKey(List.of(11L), "tctb_hzsp_bill", List.of("A")));
    }

    @Test
    void specifiedSharingAppendsRulesToPlans() {
        DynamicObject rule3 = save("tctb_hzsp_rule", "number", "R3", "enable", "1");
        // R3 is appended to P1, which already holds R1.
        OperationResult result = business.specifiedSharing(List.of((Long) plan.getPkValue()), List.of((Long) rule3.getPkValue()));
        assertTrue(result.isSuccess());

        DynamicObjectCollection rules = business.queryHzspRuleSharePlanById((Long) plan.getPkValue()).getDynamicObjectCollection("ruleentity");
        // The new rule row comes after the existing one, and its seq is expected to be 1.
        assertEquals(List.of("R1", "R3"), rules.stream().map(r -> r.getDynamicObject("rule").getString("number")).toList());
        assertEquals(1, rules.get(1).getInt("seq"));
    }
}
