/*
 * Checks that TaxCalendarListBusiness turns tax calendar rules into one saved list row per rule,
 * period and year, and that its queries find those rows by year, tax year, date range and tax
 * dimensions. Each test starts from setUp. It empties the in-memory store, makes a saved user the
 * current user, and saves one taxation system, tax category and area group. It also saves two tax
 * years: one aligned with the calendar and one starting in July. Tests then save rules through
 * rule, call the generator, and read the results back with lists and list, which search every
 * saved list row.
 */
package kd.taxc.tctb.business.taxcalendarlist;

import static kd.taxc.tctb.business.OrmData.save;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.common.util.DateUtils;

class TaxCalendarListTest {
    /**
     * Built by taxYear(0): its twelve rows start in January and none carries into the next year.
     */
    private DynamicObject calendarYear;
    /**
     * Built by taxYear(6): rows 1 to 6 cover July to December, and rows 7 to 12 cover January to
     * June with the next-year flag set.
     */
    private DynamicObject julyYear;
    private DynamicObject sys;
    private DynamicObject category;
    private DynamicObject area;
    private DynamicObject user;

    @BeforeEach
    void setUp() {
        Store.clear();
        user = save("bos_user", "number", "u1");
        // The generator records the current user as creator, which the first test checks against
        // this user.
        RequestContext.get().setCurrUserId((Long) user.getPkValue());
        sys = save("bastax_taxationsys", "number", "001");
        category = save("bd_taxcategory", "number", "VAT");
        area = save("bastax_taxareagroup");
        calendarYear = taxYear(0);
        julyYear = taxYear(6);
    }


    /** Twelve monthly rows starting with the month after {@code shift}, month-days stored in 2000; months past December fall in the next year. */
    private static DynamicObject taxYear(int shift) {
        DynamicObject year = BusinessDataServiceHelper.newDynamicObject("tctb_taxyear");
        for (int m = 1; m <= 12; m++) {
            // Maps row m to a calendar month: with shift 6, m = 1 gives (1 + 6 - 1) % 12 + 1 = 7,
            // and m = 7 gives 12 % 12 + 1 = 1.
            int month = (m + shift - 1) % 12 + 1;
            // Flags rows whose month wrapped past December: with shift 6, m = 7 gives 13 > 12 and
            // so "1", while m = 6 gives 12, not above 12, and so "0".
            String next = m + shift > 12 ? "1" : "0";
            Date start = DateUtils.stringToDate("2000-" + month + "-01");
            DynamicObject row = year.getDynamicObjectCollection("entryentity").addNew();
            row.set("startmonthandday", start);
            row.set("endmonthandday", DateUtils.getLastDateOfMonth(start));
            row.set("startyear", next);
            row.set("endyear", next);
            row.set("month", String.valueOf(m));
            // Integer division groups row numbers, not calendar months: m = 4 gives season 6 / 3 =
            // 2 and half year 9 / 6 = 1, so a July tax year's first season is July to September.
            row.set("season", String.valueOf((m + 2) / 3));
            row.set("halfyear", String.valueOf((m + 5) / 6));
        }
        SaveServiceHelper.save(new DynamicObject[]{year});
        return year;
    }

    /**
     * Saves a rule tied to the shared system, category and area. The sb fields set the filing
     * deadline and the jk fields the payment deadline, each as a type code plus a month and a day
     * offset. Going by the assertions, type "1" keeps the period end, "2" moves past it and "3"
     * moves before it.
     */
    private DynamicObject rule(DynamicObject taxyear, String cycle, String sbType, int sbMonth, int sbDay, String jkType, int jkMonth, int jkDay) {
        return save("tctb_taxcalendar_rule", "taxyearid", taxyear, "taxcycle", cycle, "group", sys, "taxcategory", category,
                "taxareagroup", area, "sbjzrnssdlx", sbType, "sbjzry", sbMonth, "sbjzrt", sbDay,
                "jkjzrnssdlx", jkType, "jkjzry", jkMonth, "jkjzrt", jkDay);
    }

    private static DynamicObject[] lists() {
        return BusinessDataServiceHelper.load("tctb_taxcalendar_list", "id", null);
    }

    /**
     * Finds the one row with this cycle whose period end formats to periodEnd, and throws
     * NoSuchElementException when none matches.
     */
    private static DynamicObject list(String cycle, String periodEnd) {
        return Arrays.stream(lists()).filter(l -> cycle.equals(l.getString("taxcycle"))
                && periodEnd.equals(DateUtils.format(l.getDate("skssqz")))).findFirst().orElseThrow();
    }

    private static String day(DynamicObject list, String field) {
        return DateUtils.format(list.getDate(field));
    }

    @Test
    void generatesOneListPerRulePeriodAndYear() {
        // filing 15 days after the month end, payment on it
        rule(calendarYear, "month", "2", 0, 15, "1", 0, 0);
        // filing one month and 15 days after the quarter end, payment one month before it
        rule(calendarYear, "season", "2", 1, 15, "3", 1, 0);
        rule(julyYear, "year", "1", 0, 0, "2", 3, 0);

        // Expected count: the month rule gives 12 rows for each of 2024 and 2025, the season rule
        // 4 each, and the July year rule 1 each, so 24 + 8 + 2 = 34.
        Map<String, Object> result = TaxCalendarListBusiness.generateTaxcalendarlistData(Arrays.asList(calendarYear, julyYear), 2024, 2025);

        assertEquals(true, result.get("isSuccess"));
        assertEquals("成功生成税务日历清单34条。", result.get("message"));
        DynamicObject[] saved = lists();
        assertEquals(34, saved.length);
        // Every generated row must get its own bill number.
        assertEquals(34, Arrays.stream(saved).map(l -> l.getString("billno")).distinct().count());
        DynamicObject feb = list("month", "2024-02-29");
        assertEquals("2024-02-01", day(feb, "skssqq"));
        assertEquals("2024-03-15", day(feb, "sbjzrq"));
        assertEquals("2024-02-29", day(feb, "jkjzrq"));
        assertEquals(2024, feb.getInt("periodyear"));
        assertEquals("C", feb.getString("billstatus"));
        assertEquals(user.getPkValue(), feb.getDynamicObject("creator").getPkValue());
        assertEquals(calendarYear.getPkValue(), feb.getDynamicObject("taxyear").getPkValue());
        assertEquals(sys.getPkValue(), feb.getDynamicObject("taxationsys").getPkValue());
        assertEquals(area.getPkValue(), feb.getDynamicObject("taxareagroup").getPkValue());
        // the month-days are stored in 2000, a leap year: a common year's February still ends on its last day
        DynamicObject feb2025 = list("month", "2025-02-28");
        assertEquals("2025-02-01", day(feb2025, "skssqq"));
        assertEquals("2025-03-15", day(feb2025, "sbjzrq"));
        assertEquals("2025-02-28", day(feb2025, "jkjzrq"));
        // month ends stay month ends: 09-30 + 1 month is 10-31, 06-30 - 1 month is 05-31
        DynamicObject q3 = list("season", "2024-09-30");
        assertEquals("2024-07-01", day(q3, "skssqq"));
        assertEquals("2024-11-15", day(q3, "sbjzrq"));
        assertEquals("2024-05-31", day(list("season", "2024-06-30"), "jkjzrq"));
        assertEquals("2025-02-28", day(list("season", "2025-03-31"), "jkjzrq"));
        // a tax year from July runs into the next calendar year
        DynamicObject year = list("year", "2025-06-30");
        assertEquals("2024-07-01", day(year, "skssqq"));
        assertEquals("2025-06-30", day(year, "sbjzrq"));
        assertEquals("2025-09-30", day(year, "jkjzrq"));
        // The period year is the year the tax year starts in, not the year it ends in.
        assertEquals(2024, year.getInt("periodyear"));
    }

    @Test
    void noRuleOrABrokenRuleSavesNothing() {
        // The rule belongs to the July tax year while only the calendar year is passed in, so no
        // rule matches.
        rule(julyYear, "month", "1", 0, 0, "1", 0, 0);
        Map<String, Object> result = TaxCalendarListBusiness.generateTaxcalendarlistData(Arrays.asList(calendarYear), 2024, 2024);
        assertEquals(false, result.get("isSuccess"));
        assertEquals("未匹配到对应的税务日历规则。", result.get("message"));

        rule(calendarYear, "month", "1", 0, 0, "1", 0, 0);
        // An unknown cycle makes the whole run fail, and the valid month rule saved beside it
        // yields no rows either.
        rule(calendarYear, "fortnight", "1", 0, 0, "1", 0, 0);
        result = TaxCalendarListBusiness.generateTaxcalendarlistData(Arrays.asList(calendarYear), 2024, 2024);
        assertEquals(false, result.get("isSuccess"));
        assertEquals("生成税务日历清单失败。", result.get("message"));
        assertEquals(0, lists().length);
    }

    @Test
    void queriesListsByYearAndByTaxFields() {
        rule(calendarYear, "season", "1", 0, 0, "1", 0, 0);
        rule(julyYear, "halfyear", "1", 0, 0, "1", 0, 0);
        // Generates 12 season rows from the calendar year over 2023 to 2025 and 6 half-year rows
        // from the July year.
        TaxCalendarListBusiness.generateTaxcalendarlistData(Arrays.asList(calendarYear, julyYear), 2023, 2025);

        // Only the four 2025 seasons of the calendar year match.
        assertEquals(4, TaxCalendarListBusiness.queryTaxCalendarListByYearAndTaxYear(Arrays.asList(calendarYear), 2025, 2025).length);
        // An empty tax-year list adds no tax-year filter: 8 season rows for 2024 and 2025 plus 4
        // half-year rows make 12.
        assertEquals(12, TaxCalendarListBusiness.queryTaxCalendarListByYearAndTaxYear(List.of(), 2024, 2025).length);

        Map<String, Object> dims = new HashMap<>();
        dims.put("taxationsys", sys.getPkValue());
        dims.put("taxcategory", category.getPkValue());
        dims.put("taxareagroup", area.getPkValue());
        dims.put("taxyear", julyYear.getPkValue());
        Date from = DateUtils.stringToDate("2024-01-01");
        Date to = DateUtils.stringToDate("2024-12-31");
        // Builds the expected ids straight from the store with its own filter on tax year and
        // period start, so the query is checked against an independent result.
        Set<Long> expected = Arrays.stream(BusinessDataServiceHelper.load("tctb_taxcalendar_list", "id", new QFilter[]{
                new QFilter("taxyear", "=", julyYear.getPkValue()), new QFilter("skssqq", ">=", from), new QFilter("skssqq", "<=", to)}))
                .map(l -> (Long) l.getPkValue()).collect(Collectors.toSet());
        // Two July-year halves start in 2024: the second half of period year 2023 on 2024-01-01
        // and the first half of 2024 on 2024-07-01. Asserting the size keeps the next comparison
        // from passing on two empty sets.
        assertEquals(2, expected.size());
        assertEquals(expected, Set.copyOf(TaxCalendarListBusiness.queryTaxCalendarListByDateAndTaxFields(from, to, List.of(dims))));
        // Null dates drop the date filter, leaving all 6 July-year rows.
        assertEquals(6, TaxCalendarListBusiness.queryTaxCalendarListByDateAndTaxFields(null, null, List.of(dims)).size());

        dims.remove("taxareagroup");
        // Without the area group key the map matches no rows, and an empty list of maps finds
        // nothing either.
        assertTrue(TaxCalendarListBusiness.queryTaxCalendarListByDateAndTaxFields(from, to, List.of(dims)).isEmpty());
        assertTrue(TaxCalendarListBusiness.queryTaxCalendarListByDateAndTaxFields(from, to, List.of()).isEmpty());
    }
}
