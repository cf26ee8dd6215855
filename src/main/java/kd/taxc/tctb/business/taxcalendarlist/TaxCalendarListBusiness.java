/*
 * Generates tax calendar list bills from calendar rules and tax-year definitions, and queries
 * existing bills through TaxCalendarListDao. For each rule and each year in the inclusive range,
 * the tax-year entries are grouped by the rule's tax cycle field, and one bill is built per cycle
 * value that has entries. The period start and end come from the group's month-day entries, and
 * the filing and payment deadlines are derived from the period end. All new bills get batch
 * numbers from the code rule and are saved in one call. The result map reports isSuccess and a
 * message.
 */
package kd.taxc.tctb.business.taxcalendarlist;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.taxc.bdtaxr.common.utils.DyoToDtoUtils;
import kd.taxc.common.util.DateUtils;
import kd.taxc.enums.TaxCalendarEndDayEnum;
import kd.taxc.enums.TaxCycleEnum;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class TaxCalendarListBusiness {
    private static Log logger = LogFactory.getLog(TaxCalendarListBusiness.class);

    /**
     * Only the ids of the given tax years are passed on; the year bounds filter the bills'
     * periodyear inclusively.
     */
    public static DynamicObject[] queryTaxCalendarListByYearAndTaxYear(List<DynamicObject> taxyears, int yearstart, int yearend) {
        List<Long> taxyearIds = taxyears.stream().map(taxyear -> taxyear.getLong("id")).collect(Collectors.toList());
        return TaxCalendarListDao.queryTaxCalendarListByYearAndTaxYear(taxyearIds, yearstart, yearend);
    }

    /**
     * Loads the matching bills with a fixed field list and returns only their ids, converted by
     * DyoToDtoUtils.
     */
    public static List<Long> queryTaxCalendarListByDateAndTaxFields(Date skssqq, Date skssqz, List<Map<String, Object>> paramsListList) {
        DynamicObject[] taxCalendarArray = TaxCalendarListDao.queryTaxCalendarListByDateAndTaxFields("id,billno,billstatus,creator,modifier,auditor,auditdate,modifytime,createtime,taxyear,taxationsys,taxareagroup,taxcategory,taxcycle,skssqq,skssqz,sbjzrq,jkjzrq,periodyear,taxyear.orgentryentity.org", skssqq, skssqz, paramsListList);
        return DyoToDtoUtils.dyoToLong(taxCalendarArray);
    }

    public static Map<String, Object> generateTaxcalendarlistData(List<DynamicObject> taxyears, int yearstartInt, int yearendInt) {
        Map<String, Object> resultMap = new HashMap<>(2);
        // 生成日历清单的规则
        List<DynamicObject> rules = TaxCalendarRuleBusiness.queryRulesByTaxYears(taxyears);
        // Without any rule, nothing is generated or saved and a failure message is returned.
        if (CollectionUtils.isEmpty(rules)) {
            setResult(resultMap, false, ResManager.loadKDString("未匹配到对应的税务日历规则。", "TaxCalendarListBusiness_0", "taxc-tctb-business", new Object[0]));
            return resultMap;
        }
        // The map is keyed by the id as a String to match rule.getString("taxyearid"); duplicate
        // ids make toMap throw, and since this sits before the try, that exception reaches the
        // caller.
        Map<String, DynamicObject> taxyearMap = taxyears.stream().collect(Collectors.toMap(dynamicObject -> dynamicObject.getString("id"), dynamicObject -> dynamicObject));
        // 新生成的数据
        List<DynamicObject> newTaxcalendarlistData = new ArrayList<>(10);
        try {
            for (DynamicObject rule : rules) {
                // The year range is inclusive; if yearstartInt exceeds yearendInt, no bill is
                // built and the call still reports success with 0 bills. For example, a monthly
                // rule over 2024 to 2025 yields at most 12 × 2 bills.
                for (int year = yearstartInt; year <= yearendInt; year++) {
                    String taxyearIdStr = rule.getString("taxyearid");
                    DynamicObject taxyear = taxyearMap.get(taxyearIdStr);
                    // Rules whose tax year is not among the given tax years are skipped silently.
                    if (taxyear != null) {
                        List<DynamicObject> newDataPartList = getNewTaxcalendarlistData(taxyear, rule, year);
                        if (newDataPartList != null && !newDataPartList.isEmpty()) {
                            newTaxcalendarlistData.addAll(newDataPartList);
                        }
                    }
                }
            }
            saveNewDatas(newTaxcalendarlistData);
        } catch (Throwable e) {
            logger.error("生成税务日历清单失败：{}", ExceptionUtils.getStackTrace(e));
            setResult(resultMap, false, ResManager.loadKDString("生成税务日历清单失败。", "TaxCalendarListBusiness_1", "taxc-tctb-business", new Object[0]));
            return resultMap;
        }
        setResult(resultMap, true, ResManager.loadKDString("成功生成税务日历清单%s条。", "TaxCalendarListBusiness_2", "taxc-tctb-business", new Object[]{newTaxcalendarlistData.size()}));
        return resultMap;
    }

    /**
     * Returns the unsaved bills for one rule, one tax year and one period year.
     */
    protected static List<DynamicObject> getNewTaxcalendarlistData(DynamicObject taxyear, DynamicObject rule, int yearInt) {
        List<DynamicObject> resultList = new ArrayList<>(10);
        // 生成日历的数据要按课税期进行拆分，一个课税期对应一张日历清单
        DynamicObjectCollection taxyearEntries = taxyear.getDynamicObjectCollection("entryentity");
        TaxCycleEnum taxCycleEnum = TaxCycleEnum.getTaxCycleEnumByCode(rule.getString("taxcycle"));
        // 按照课税期分组
        Map<String, List<DynamicObject>> groupedTaxyearEntries = taxyearEntries.stream().collect(Collectors.groupingBy(obj -> {
            // For a yearly cycle, all entries fall into a single group keyed "1", so a bill is
            // produced only if the cycle's getTaxYearValues contains "1".
            if ("year".equals(taxCycleEnum.getTaxYearField())) {
                return "1";
            }
            return obj.getString(taxCycleEnum.getTaxYearField());
        }));
        // 循环生成日历清单的数据
        String[] taxYearValues = taxCycleEnum.getTaxYearValues();
        // Cycle values without any matching entry give null from buildData and are left out.
        for (String taxYearValue : taxYearValues) {
            DynamicObject newData = buildData(taxyear, groupedTaxyearEntries.get(taxYearValue), rule, yearInt);
            if (newData != null) {
                resultList.add(newData);
            }
        }
        return resultList;
    }

    /**
     * Builds one unsaved bill in status "C" for the current user; billno stays empty until
     * saveNewDatas assigns it.
     */
    protected static DynamicObject buildData(DynamicObject taxyear, List<DynamicObject> taxyearEntries, DynamicObject rule, int yearInt) {
        if (taxyearEntries == null || taxyearEntries.isEmpty()) {
            return null;
        }
        // 计算出课税起止日期
        Date[] firstAndLastDate = getFirstAndLastDate(taxyearEntries, yearInt);
        // 计算出申报日期、缴款日期
        Date[] sbrqAndJKRQ = getSBRQAndJKRQ(firstAndLastDate[1], rule);
        DynamicObject newTaxcalendarlistData = BusinessDataServiceHelper.newDynamicObject("tctb_taxcalendar_list");
        newTaxcalendarlistData.set("billstatus", "C");
        newTaxcalendarlistData.set("taxyear", taxyear);
        newTaxcalendarlistData.set("taxationsys", rule.getDynamicObject("group"));
        newTaxcalendarlistData.set("taxcategory", rule.getDynamicObject("taxcategory"));
        newTaxcalendarlistData.set("taxcycle", rule.getString("taxcycle"));
        newTaxcalendarlistData.set("taxareagroup", rule.getDynamicObject("taxareagroup"));
        newTaxcalendarlistData.set("skssqq", firstAndLastDate[0]);
        newTaxcalendarlistData.set("skssqz", firstAndLastDate[1]);
        newTaxcalendarlistData.set("sbjzrq", sbrqAndJKRQ[0]);
        newTaxcalendarlistData.set("jkjzrq", sbrqAndJKRQ[1]);
        newTaxcalendarlistData.set("periodyear", yearInt);
        newTaxcalendarlistData.set("creator", UserServiceHelper.getCurrentUserId());
        return newTaxcalendarlistData;
    }

    /**
     * 计算课税期的起止日期
     */
    protected static Date[] getFirstAndLastDate(List<DynamicObject> taxyearEntries, int yearInt) {
        // Keeps the earliest start and the latest end across all entries, each placed in yearInt
        // or, when its startyear or endyear flag is "1", in yearInt + 1. For example, with yearInt
        // 2024, an entry running 1 Dec (startyear 0) to 31 Jan (endyear 1) gives 2024-12-01 to
        // 2025-01-31.
        Date[] result = new Date[2];
        String[] whichYear = new String[2];

        for (DynamicObject taxyearEntry : taxyearEntries) {
            Date startDate = DateUtils.setYear(taxyearEntry.getDate("startmonthandday"), yearInt + ("1".equals(taxyearEntry.getString("startyear")) ? 1 : 0));
            Date endDate = DateUtils.setYear(taxyearEntry.getDate("endmonthandday"), yearInt + ("1".equals(taxyearEntry.getString("endyear")) ? 1 : 0));
            if (result[0] == null) {
                result[0] = startDate;
                whichYear[0] = taxyearEntry.getString("startyear");
            }
            if (result[1] == null) {
                result[1] = endDate;
                whichYear[1] = taxyearEntry.getString("endyear");
            }
            // The comparisons use dates already shifted by the year flags, so an entry ending in
            // the following year counts as later than one ending in yearInt.
            if (startDate.before(result[0])) {
                result[0] = startDate;
                whichYear[0] = taxyearEntry.getString("startyear");
            }
            if (endDate.after(result[1])) {
                result[1] = endDate;
                whichYear[1] = taxyearEntry.getString("endyear");
            }
        }
        // The year of each winning date is set again from the flag recorded for the entry that
        // supplied it.
        int year0 = yearInt + ("1".equals(whichYear[0]) ? 1 : 0);
        int year1 = yearInt + ("1".equals(whichYear[1]) ? 1 : 0);
        result[0] = DateUtils.setYear(result[0], year0);
        result[1] = DateUtils.setYear(result[1], year1);
        return result;
    }

    /**
     * 根据规则的月、日计算申报截止日期和缴款截止日期
     */
    protected static Date[] getSBRQAndJKRQ(Date skssqz, DynamicObject rule) {
        // Each deadline has a type code and a month and day offset, all read from the rule and
        // counted from the period end.
        String sbjzrnssdlx = rule.getString("sbjzrnssdlx");
        int sbMonth = rule.getInt("sbjzry");
        int sbDay = rule.getInt("sbjzrt");
        String jkjzrnssdlx = rule.getString("jkjzrnssdlx");
        int jkMonth = rule.getInt("jkjzry");
        int jkDay = rule.getInt("jkjzrt");
        Date[] sbAndjkDate = new Date[2];
        sbAndjkDate[0] = getEnDate(skssqz, sbjzrnssdlx, sbMonth, sbDay);
        sbAndjkDate[1] = getEnDate(skssqz, jkjzrnssdlx, jkMonth, jkDay);
        return sbAndjkDate;
    }

    /**
     * ENDDAY returns the period end itself, and so does any code that matches none of the three
     * types, including null. AFTERENDDAY adds the months and then the days. When the period ends
     * on a month end, the date is moved to the end of the shifted month before the days are added.
     * For example, with 1 month and 15 days, a period ending 2024-03-31 goes to 2024-04-30 and
     * then to 2024-05-15, while one ending 2024-03-20 goes to 2024-04-20 and then to 2024-05-05.
     */
    private static Date getEnDate(Date skssqz, String sdlx, int month, int day) {
        if (TaxCalendarEndDayEnum.ENDDAY.getCode().equals(sdlx)) {
            return skssqz;
        } else if (TaxCalendarEndDayEnum.AFTERENDDAY.getCode().equals(sdlx)) { // 月、日是后多少的计算方式
            // 是否是月末：是则加完月后，往后取月末
            if (DateUtils.isMonthEndDay(skssqz)) {
                skssqz = DateUtils.addMonth(skssqz, month);
                skssqz = DateUtils.getLastDateOfMonth(skssqz);
            } else {
                skssqz = DateUtils.addMonth(skssqz, month);
            }
            skssqz = DateUtils.addDay(skssqz, day);
        } else if (TaxCalendarEndDayEnum.BEFOREENDDAY.getCode().equals(sdlx)) { // 月、日是前多少的计算方式
            // 负数的月和日
            month = -month;
            day = -day;
            if (DateUtils.isMonthEndDay(skssqz)) {
                skssqz = DateUtils.addMonth(skssqz, month);
                skssqz = DateUtils.getLastDateOfMonth(skssqz);
            } else {
                skssqz = DateUtils.addMonth(skssqz, month);
            }
            skssqz = DateUtils.addDay(skssqz, day);
        }
        return skssqz;
    }

    /**
     * An empty list saves nothing. Otherwise one batch of numbers is requested, using the first
     * bill as the template, and the numbers are assigned by index, so the batch must hold at least
     * one number per bill.
     */
    private static void saveNewDatas(List<DynamicObject> newDataList) throws Throwable {
        if (newDataList == null || newDataList.isEmpty()) {
            return;
        }
        String[] batchNumber = CodeRuleServiceHelper.getBatchNumber("tctb_taxcalendar_list", newDataList.get(0), null, newDataList.size());
        for (int i = 0; i < newDataList.size(); i++) {
            newDataList.get(i).set("billno", batchNumber[i]);
        }
        // 保存 - dyno
        SaveServiceHelper.save(newDataList.toArray(new DynamicObject[0]));
    }

    /**
     * The keys "isSuccess" and "message" form the whole result contract read by callers of
     * generateTaxcalendarlistData.
     */
    private static void setResult(Map resultMap, boolean isSuccess, String message) {
        resultMap.put("isSuccess", isSuccess);
        resultMap.put("message", message);
    }
}
