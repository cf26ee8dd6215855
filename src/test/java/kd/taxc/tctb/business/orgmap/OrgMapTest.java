/*
 * Tests the org map group and relation queries. Before each test a mapping group tied to a
 * customer object type is saved, together with one org. Each test then builds relation bills with
 * a status, an enable flag and dated entry rows. The checks cover lookup by id, number and org,
 * keeping only audited and enabled bills, trimming entries to a period, and filtering rows by tax
 * category. They also cover the tax category map and a generic business object query.
 */
package kd.taxc.tctb.business.orgmap;

import static kd.taxc.tctb.business.OrmData.save;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.impl.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.common.util.DateUtils;

class OrgMapTest {

    private DynamicObject group;
    private DynamicObject org;

    @BeforeEach
    void setUp() {
        Store.clear();
        // The group's `mapobject` points at this type, which is why `group.mapobject.number` later
        // reads bd_customer.
        DynamicObject type = save("bos_objecttype", "number", "bd_customer", "name", "Customer");
        group = save("tctb_orgmap", "number", "G1", "name", "Group 1", "mapobject", type, "mapobjectnew", "bd_customer");
        org = save("bos_org", "number", "O1", "name", "Org 1");
    }


    /**
     * Each element of `entries` is {business number, start date text, end date text, tax category
     * text}. The bill number is R plus status plus enable, so two bills with the same pair would
     * share a number.
     */
    private DynamicObject relation(String status, String enable, Object[]... entries) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("tctb_orgmaprelation");
        bill.set("number", "R" + status + enable);
        bill.set("status", status);
        bill.set("enable", enable);
        bill.set("group", group);
        bill.set("useorg", org);
        for (Object[] e : entries) {
            DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
            row.set("businessnumber", e[0]);
            row.set("startdate", DateUtils.stringToDate((String) e[1]));
            row.set("enddate", DateUtils.stringToDate((String) e[2]));
            row.set("taxcategory", e[3]);
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    private static Date day(String text) {
        return DateUtils.stringToDate(text);
    }

    @Test
    void orgMapGroupsByIdAndByNumber() {
        DynamicObject other = save("tctb_orgmap", "number", "G2", "name", "Group 2");
        // Looking up by one id returns just that group, with its `mapobjectnew` text.
        DynamicObject[] byId = OrgMapBusiness.queryOrgMapByIds(List.of((Long) group.getPkValue()));
        assertEquals(1, byId.length);
        assertEquals("bd_customer", byId[0].getString("mapobjectnew"));

        // A null id list returns every group, and the order asserted is G2 before G1.
        DynamicObject[] all = OrgMapBusiness.queryOrgMapByIds(null);
        assertEquals(Arrays.asList("G2", "G1"), Arrays.stream(all).map(o -> o.getString("number")).toList());
        // The map is keyed by group number, as the lookup of "G2" shows, and holds one entry per
        // group.
        Map<Object, DynamicObject> map = OrgMapBusiness.getOrgMap();
        assertEquals(other.getPkValue(), map.get("G2").getPkValue());
        assertEquals(2, map.size());
    }

    @Test
    void relationsByGroupLoadWholeBills() {
        relation("A", "0", new Object[]{"B1", "2024-01-01", "2024-12-31", ""});
        DynamicObject[] bills = OrgMapRelationBusiness.queryOrgMapRelationByGroupId((Long) group.getPkValue());
        assertEquals(1, bills.length);
        // Whole bills are loaded, so a dotted path through `group` and `mapobject` resolves.
        assertEquals("bd_customer", bills[0].getString("group.mapobject.number"));
        assertEquals(1, OrgMapRelationBusiness.queryOrgMapRelationByGroupIds(List.of((Long) group.getPkValue())).length);
        assertEquals(1, OrgMapRelationBusiness.queryOrgMappingByOrgIds(List.of((Long) org.getPkValue())).length);
    }

    @Test
    void relationsOfOrgsKeepAuditedEnabledBillsTrimmedToThePeriod() {
        // Only the status C and enable 1 bill is expected back below; the DRAFT bill has status A
        // and the DISABLED one enable 0.
        relation("C", "1", new Object[]{"IN", "2024-01-01", "2024-06-30", ""}, new Object[]{"OUT", "2023-01-01", "2023-12-31", ""});
        relation("A", "1", new Object[]{"DRAFT", "2024-01-01", "2024-12-31", ""});
        relation("C", "0", new Object[]{"DISABLED", "2024-01-01", "2024-12-31", ""});

        DynamicObject[] bills = OrgMapRelationBusiness.queryOrgMapRelations((Long) group.getPkValue(),
                List.of((Long) org.getPkValue()), day("2024-03-01"), day("2024-03-31"));
        // The bill is kept, but its OUT row is dropped because 2023 does not overlap March 2024.
        assertEquals(1, bills.length);
        DynamicObjectCollection entries = bills[0].getDynamicObjectCollection("entryentity");
        assertEquals(1, entries.size());
        assertEquals("IN", entries.get(0).getString("businessnumber"));

        // When no row overlaps the period, the bill itself is dropped, not just its rows.
        assertEquals(0, OrgMapRelationBusiness.queryOrgMapRelations((Long) group.getPkValue(),
                List.of((Long) org.getPkValue()), day("2025-01-01"), day("2025-01-31")).length);
    }

    @Test
    void relationRowsOfAnOrgFilteredByCategoryAndPeriod() {
        // Tax categories are comma-separated ids, and an empty value makes the row match whatever
        // category is asked for.
        relation("C", "1", new Object[]{"BOTH", "2024-01-01", "2024-12-31", "3,7"},
                new Object[]{"OTHER", "2024-01-01", "2024-12-31", "5"},
                new Object[]{"ANY", "2024-01-01", "2024-12-31", ""},
                new Object[]{"OLD", "2020-01-01", "2020-12-31", "7"});
        relation("A", "1", new Object[]{"DRAFT", "2024-01-01", "2024-12-31", ""});
        Long orgId = (Long) org.getPkValue();
        Long groupId = (Long) group.getPkValue();

        // Category 7 matches BOTH and ANY; OLD also lists 7 but lies outside May 2024, and the
        // draft bill is left out.
        assertEquals(List.of("BOTH", "ANY"), numbers(OrgMapRelationBusiness.queryOrgMapRelations(orgId, 7L, day("2024-05-01"), day("2024-05-31"))));
        // A null category returns only the row with no category, not every row.
        assertEquals(List.of("ANY"), numbers(OrgMapRelationBusiness.queryOrgMapRelations(orgId, (Long) null, day("2024-05-01"), day("2024-05-31"))));
        assertEquals(List.of("OTHER", "ANY"), numbers(OrgMapRelationBusiness.queryOrgMapRelations(orgId, 5L, groupId, day("2024-05-01"), day("2024-05-31"))));
        // The batch form matches any of the listed categories and returns each row once, in entry
        // order.
        assertEquals(List.of("BOTH", "OTHER", "ANY"), numbers(OrgMapRelationBusiness.queryOrgMapRelationsBatch(List.of(orgId),
                List.of(3L, 5L), List.of(groupId), day("2024-05-01"), day("2024-05-31"))));
        // An unknown group id, -1, yields an empty result.
        assertTrue(OrgMapRelationBusiness.queryOrgMapRelationsBatch(List.of(orgId), List.of(3L), List.of(-1L),
                day("2024-05-01"), day("2024-05-31")).isEmpty());
    }

    /**
     * Reads `entryentity.businessnumber`, the flattened row field that the row queries return.
     */
    private static List<String> numbers(DynamicObjectCollection rows) {
        return rows.stream().map(r -> r.getString("entryentity.businessnumber")).toList();
    }

    @Test
    void taxCategoriesKeyedByFieldAndBusinessObjectQuery() {
        save("bd_taxcategory", "number", "VAT", "enable", "1");
        save("bd_taxcategory", "number", "OLD", "enable", "0");
        // With `false` only enabled categories appear; `true` adds OLD, giving 2.
        assertEquals(List.of("VAT"), List.copyOf(OrgMapRelationBusiness.getTaxCategoryMap("number", false).keySet()));
        assertEquals(2, OrgMapRelationBusiness.getTaxCategoryMap("number", true).size());

        // A plain query with a field list and filters; its rows expose the listed fields by name.
        DynamicObjectCollection rows = OrgMapRelationBusiness.queryBusinessObject("bos_org", "id,number",
                new QFilter[]{new QFilter("number", "=", "O1")});
        assertEquals(org.getPkValue(), rows.get(0).get("id"));
    }
}
