/*
 * Tests how provision rules are matched to queries, shared into share plans and turned into
 * amounts read from declaration bills. The setup saves two template types, one provision item on
 * the fixture's f.zzs tax type, and a data source over the declaration entity with an amount
 * field. rule() builds enabled rules on that item and source. One test checks which shared rules
 * answer queries by org, tax type, report type and tax system, and how rules are added to a share
 * plan. The other two save bills and check the amount each rule entry yields.
 */
package kd.taxc.tctb.business.provision;

import static kd.taxc.tctb.business.provision.Fixture.date;
import static kd.taxc.tctb.business.OrmData.obj;
import static kd.taxc.tctb.business.OrmData.save;
import static kd.taxc.tctb.business.provision.Fixture.share;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.orm.impl.Store;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleFetchDto;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleQueryDto;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleResultDto;
import kd.taxc.tctb.business.shareplan.jtgz.ProvisionRuleSharePlanBusiness;

class ProvisionRuleBusinessTest {
    private Fixture f;
    /**
     * These are two report template types. Rules list them in their reporttype collection, and
     * queries pass their ids as strings.
     */
    private DynamicObject t1;
    private DynamicObject t2;
    private DynamicObject i1;
    private DynamicObject ds;
    private DynamicObject field;

    @BeforeEach
    void data() {
        // Clearing the store first keeps rows saved by an earlier test out of this test's queries.
        Store.clear();
        f = new Fixture();
        t1 = save("bdtaxr_templatetype", "number", "T1");
        t2 = save("bdtaxr_templatetype", "number", "T2");
        i1 = save("tctb_provistonitem", "number", "I1", "taxtype", f.zzs, "taxsystem", f.sys);
        ds = save("tctb_datasource", "number", "DS", "entityname", "tpo_declare_main_tsd");
        field = save("tctb_datasource_entry", "fieldname", "amount", "fieldsubname", "tpo_declare_main_tsd");
    }

    /**
     * Saves an enabled rule on the given item and the shared data source, with one reporttype
     * entry per report type given. With none, the collection stays empty. Callers may add entries
     * and save the rule again.
     */
    private DynamicObject rule(String number, DynamicObject item, DynamicObject... reportTypes) {
        DynamicObject rule = obj("tctb_jtgz_rules", "number", number, "enable", "1", "provistonitem", item, "datasource", ds);
        for (DynamicObject type : reportTypes) {
            rule.getDynamicObjectCollection("reporttype").addNew().set("fbasedataid", type);
        }
        SaveServiceHelper.save(new DynamicObject[]{rule});
        return rule;
    }

    private static Long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }

    @Test
    void provisionRulesOfSharePlansMatchingAllFourDimensions() {
        // i2 belongs to f.qysds, so R3 differs from R1 in tax type while both list report type T1.
        DynamicObject i2 = save("tctb_provistonitem", "number", "I2", "taxtype", f.qysds, "taxsystem", f.sys);
        DynamicObject r1 = rule("R1", i1, t1, t2);
        DynamicObject r2 = rule("R2", i1, t2);
        DynamicObject r3 = rule("R3", i2, t1);
        // G1 shares R1 and R3 to o1, and G2 shares R2 to o2. A rule answers a query only through a
        // share plan of the query's org.
        share("tctb_jtgz_shareplan", "G1", "1", f.o1, r1, r3);
        DynamicObject g2 = share("tctb_jtgz_shareplan", "G2", "1", f.o2, r2);
        Long sys = id(f.sys);
        // The expected answers, in order: (o1, zzs, T2) gives R1, because R3 is qysds. (o1, qysds,
        // T1) gives R3. (o2, zzs, T1) gives nothing, because R2 lists only T2 and R1 is not shared
        // to o2. (o2, zzs, T2) gives R2.
        List<ProvisionRuleQueryDto> queries = List.of(
                new ProvisionRuleQueryDto(id(f.o1), id(f.zzs), String.valueOf(id(t2)), sys),
                new ProvisionRuleQueryDto(id(f.o1), id(f.qysds), String.valueOf(id(t1)), sys),
                new ProvisionRuleQueryDto(id(f.o2), id(f.zzs), String.valueOf(id(t1)), sys),
                new ProvisionRuleQueryDto(id(f.o2), id(f.zzs), String.valueOf(id(t2)), sys));
        List<List<Long>> ruleIds = ProvisionRuleBusiness.getProvisionRules(queries).stream()
                .map(ProvisionRuleResultDto::getRuleIds).collect(Collectors.toList());
        // There is one list per query, in query order, and the list is empty when nothing matches.
        assertEquals(List.of(List.of(id(r1)), List.of(id(r3)), List.of(), List.of(id(r2))), ruleIds);

        assertEquals(2, ProvisionRuleBusiness.queryProvisionRuleByIds(List.of(id(r1), id(r2))).length);
        // getDimKey is expected to yield the rule's provision item id as a string.
        assertEquals(String.valueOf(id(i1)), ProvisionRuleBusiness.getDimKey(r2));

        // specifiedSharing appends R1 and R3 to G2 after its existing R2, as the rule numbers read
        // back from the saved plan show.
        assertTrue(ProvisionRuleBusiness.specifiedSharing(List.of(id(g2)), List.of(id(r1), id(r3))).isSuccess());
        DynamicObject saved = ProvisionRuleSharePlanBusiness.queryProvisionRuleSharePlanByIds(List.of(id(g2)))[0];
        assertEquals(List.of("R2", "R1", "R3"), saved.getDynamicObjectCollection("ruleentity").stream()
                .map(r -> r.getDynamicObject("rule").getString("number")).collect(Collectors.toList()));
    }

    /**
     * Saves a declaration for the org covering day 1 to day 28 of the given 2024 month. Each call
     * saves a new template type with the given number, so a repeated number gives separate
     * template types. The filters here therefore name template types by number, not by id.
     */
    private void bill(DynamicObject org, String month, String templateType, String amount) {
        DynamicObject type = save("bdtaxr_templatetype", "number", templateType);
        save("tpo_declare_main_tsd", "org", org, "skssqq", date("2024-" + month + "-01"), "skssqz", date("2024-" + month + "-28"),
                "templatetype", type, "amount", new BigDecimal(amount));
    }

    /**
     * Builds one data-source entry as field values: the DS table, the amount field, and positive
     * direction by default. The arguments are name/value pairs that add or replace keys, e.g.
     * ("datadirection", "negative"). The values are copied into a HashMap because Map.of is
     * immutable and the pairs must be put in.
     */
    private Map<String, Object> fetchRow(Object... fieldValues) {
        Map<String, Object> row = new HashMap<>(Map.of("table", id(ds), "amountfield", id(field),
                "basedatatype", "tctb_datasource_entry", "datadirection", "positive"));
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.put((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    /**
     * Serializes a one-row filter condition, templatetype.number equal to the given number, into
     * the JSON that an entry stores as conditionjson.
     */
    private static String templateTypeIs(String number) {
        SimpleFilterRow row = new SimpleFilterRow();
        row.setFieldName("templatetype.number");
        row.setCompareType(CompareTypeEnum.EQUAL.getId());
        FilterValue value = new FilterValue();
        value.setValue(number);
        row.setValue(List.of(value));
        FilterCondition condition = new FilterCondition();
        condition.addFilterRow(row);
        DcJsonSerializer ser = new DcJsonSerializer(new DomainModelBinder(DomainModelType.getDomainModelType("DynamicFormModel", false)));
        return SerializationUtils.toJsonString(ser.serializeToMap(condition, null));
    }

    /**
     * stripTrailingZeros and toPlainString make the comparison independent of the scale an amount
     * comes back with, so 200.00 reads as 200.
     */
    private List<String> amounts(List<ProvisionRuleFetchDto> fetches) {
        return ProvisionRuleBusiness.getProvisionRuleAmount(fetches).stream()
                .map(a -> a.getAmount().stripTrailingZeros().toPlainString()).collect(Collectors.toList());
    }

    /**
     * Every fetch covers January 2024. The extend map carries a report type number, or is null
     * when none is given.
     */
    private static ProvisionRuleFetchDto fetch(DynamicObject rule, DynamicObject org, String reportType) {
        Map<String, Object> extend = reportType == null ? null : Map.of("reporttype", reportType);
        return new ProvisionRuleFetchDto(id(rule), id(org), date("2024-01-01"), date("2024-01-31"), extend);
    }

    @Test
    void ruleAmountsFetchedFromTheDataSource() {
        // Only o1's January bills fall in the fetched org and period: 113 + 226 - 50 = 289. The o2
        // bill and the February bill lie outside.
        bill(f.o1, "01", "T1", "113");
        bill(f.o1, "01", "T2", "226");
        bill(f.o1, "01", "T3", "-50");
        bill(f.o2, "01", "T1", "1000");
        bill(f.o1, "02", "T1", "500");
        DynamicObject plain = rule("RA", i1);
        // The plain rule's single entry reads the whole DS amount with datatype 1 and rate 0.13.
        plain.getDynamicObjectCollection("entryentity").addNew().set("table", ds);
        DynamicObject row = plain.getDynamicObjectCollection("entryentity").get(0);
        fetchRow().forEach(row::set);
        row.set("datatype", "1");
        row.set("vatrate", new BigDecimal("0.13"));
        SaveServiceHelper.save(new DynamicObject[]{plain});

        DynamicObject composite = rule("RB", i1);
        DynamicObject compositeRow = composite.getDynamicObjectCollection("entryentity").addNew();
        compositeRow.set("composite", true);
        // Entry 11 keeps T1 bills only, and entry 12 reads every bill negated in absolute value.
        // The expression refers to the entries by these ids.
        compositeRow.set("compositejson_tag", JSON.toJSONString(Map.of("expression", "11 - 12", "entryentity", List.of(
                fetchRow("id", 11L, "conditionjson", templateTypeIs("T1")),
                fetchRow("id", 12L, "datadirection", "negative", "absolute", true)))));
        // This second composite entry has no JSON, and the expected totals show that it adds
        // nothing.
        composite.getDynamicObjectCollection("entryentity").addNew().set("composite", true);
        SaveServiceHelper.save(new DynamicObject[]{composite});

        // 289 / 1.13; only T2 bills; composite "11 - 12": 113 - (-|289|), then only T3 bills: none - (-|-50|)
        List<String> got = amounts(List.of(fetch(plain, f.o1, null), fetch(plain, f.o1, "T2"), fetch(composite, f.o1, null),
                fetch(composite, f.o1, "T3"), fetch(plain, f.o2, "T9"), new ProvisionRuleFetchDto(-1L, id(f.o1), null, null, null)));
        // In the last two results, o2 has no T9 bill and rule id -1 does not exist. Each still
        // yields its own result of 0, so there are six results for six fetches.
        assertEquals(List.of("255.75", "200", "402", "50", "0", "0"), got);
    }

    @Test
    void amountsConvertByDirectionAbsoluteAndDataType() {
        bill(f.o1, "01", "T1", "113");
        bill(f.o1, "01", "T3", "-50");
        DynamicObject rule = rule("RC", i1);
        // The rule has one entry. Each case resaves it with new settings and fetches o1's January
        // amount for one report type.
        DynamicObject row = rule.getDynamicObjectCollection("entryentity").addNew();
        fetchRow().forEach(row::set);
        // Each case lists datatype, vatrate, direction, absolute, report type and expected amount.
        // Traced from 113: type 1 gives 113 / 1.13 = 100, type 2 gives 113 / 0.13 = 869.23, type 3
        // gives 869.23 × 1.13 = 982.2299, type 4 gives 13, and type 5 gives 113 × 0.13 = 14.69.
        // With rate 0, type 2 leaves 113 and types 4 and 5 give 0. Negative direction gives -113.
        // Absolute turns -50 into 50 before the sign is applied. An empty direction turns -50 /
        // 1.13 = -44.25 into 44.25.
        Object[][] cases = {
                {"", "0.13", "positive", false, "T1", "113"},
                {"1", "0.13", "positive", false, "T1", "100"},
                {"2", "0.13", "positive", false, "T1", "869.23"},
                {"3", "0.13", "positive", false, "T1", "982.2299"},
                {"4", "0.13", "positive", false, "T1", "13"},
                {"5", "0.13", "positive", false, "T1", "14.69"},
                {"2", "0", "positive", false, "T1", "113"},
                {"4", "0", "positive", false, "T1", "0"},
                {"5", "0", "positive", false, "T1", "0"},
                {"", "0.13", "negative", false, "T1", "-113"},
                {"", "0.13", "negative", true, "T3", "-50"},
                {"", "0.13", "positive", true, "T3", "50"},
                {"1", "0.13", "", false, "T3", "44.25"},
        };
        List<String> expected = new ArrayList<>();
        List<String> got = new ArrayList<>();
        for (Object[] c : cases) {
            row.set("datatype", c[0]);
            row.set("vatrate", new BigDecimal((String) c[1]));
            row.set("datadirection", c[2]);
            row.set("absolute", c[3]);
            SaveServiceHelper.save(new DynamicObject[]{rule});
            // Each result carries its case, so a mismatch names the case. Comparing the whole
            // lists reports every failing case at once.
            expected.add(c[5] + " for " + List.of(c));
            got.add(amounts(List.of(fetch(rule, f.o1, (String) c[4]))).get(0) + " for " + List.of(c));
        }
        assertEquals(expected, got);
    }
}
