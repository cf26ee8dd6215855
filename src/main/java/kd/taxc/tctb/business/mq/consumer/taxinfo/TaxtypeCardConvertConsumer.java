/*
 * Consumes a JSON message that carries an org id and a list of verification record ids. It loads
 * that org's mainland tax main record and pushes the differences found in the verification records
 * onto the tax main's tax-type cards and entry tables. onMessage loads the qualifying verification
 * records and groups them by levy item number. It maps each number to a card tax type and, by
 * reflection, calls the matching convertDataForXxx method with the group, the tax main, the org id
 * and the number. The convert methods change the one shared tax main in memory and stamp the
 * records they handle with an update status. onMessage then saves the records, the tax main and a
 * version entry inside one transaction; if anything throws, that transaction rolls back and all
 * loaded records are re-saved as failed.
 */
package kd.taxc.tctb.business.mq.consumer.taxinfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.TaxationSysEnum;
import kd.taxc.bdtaxr.common.helper.tpo.tcct.TpoTcctTaxrateentryServiceHelper;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.common.json.JsonUtil;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.EmptyCheckUtils;
import kd.taxc.tctb.business.enums.szyh.CovertMethodEnums;
import kd.taxc.tctb.business.enums.szyh.CwbbFormEnum;
import kd.taxc.tctb.business.enums.szyh.CwbbPeriodEnum;
import kd.taxc.tctb.business.enums.szyh.FjsfPlaceMappingenum;
import kd.taxc.tctb.business.enums.szyh.TaxLimitEnums;
import kd.taxc.tctb.business.enums.szyh.TaxTypeAsZspmEnums;
import kd.taxc.tctb.business.enums.szyh.VerificationDiffEnums;
import kd.taxc.tctb.business.enums.szyh.VerificationTaxTypeEnums;
import kd.taxc.tctb.business.enums.szyh.XfsZspmSmEnums;
import kd.taxc.tctb.business.taxmain.util.TaxVersionUtil;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds no instance state, only static constants and a logger, so each message works only on the
 * objects it loads itself.
 */
public class TaxtypeCardConvertConsumer implements MessageConsumer {
    public static final Log logger = LogFactory.getLog(TaxtypeCardConvertConsumer.class);
    private static final String TAX_MAIN = "tctb_tax_main";
    /**
     * Field names and status values written to tctb_taxtype_verify records: updatestatus is set to
     * fail, updated or without, and comparestatus is read for diff and is set to nodata when no
     * catalog entry matches a record.
     */
    private static final String UPDATESTATUS = "updatestatus";
    private static final String FAIL = "fail";
    private static final String DIFF = "diff";
    private static final String UPDATED = "updated";
    private static final String NODATA = "nodata";
    private static final String WITHOUT = "without";
    private static final String COMPARESTATUS = "comparestatus";
    /**
     * Acks the message when the org has no mainland tax main, when there are no cards, or when the
     * work commits. Discards it when the payload has no orgId or when processing throws. The
     * payload must be a JSON string, and orgId is read as a string and parsed with Long.valueOf,
     * so a non-numeric value throws before any ack or discard.
     */
    @Override
    public void onMessage(Object message, String messageId, boolean resend, MessageAcker acker) {
        String data = (String) message;
        logger.info("TaxtypeCardConvertConsumer message:" + data);
        Map<String, Object> dataMap = (Map<String, Object>) JsonUtil.fromJson(data, Map.class);
        if (dataMap.containsKey("orgId")){
            String orgId= (String) dataMap.get("orgId");
            // Only the tax main of the mainland taxation system is used. This first load fetches
            // just the id; the full record is then loaded by that id so that the card and entry
            // collections are present for the convert methods.
            QFilter qfilter = new QFilter("orgid", "=", Long.valueOf(orgId)).and(new QFilter("taxationsys", "=", TaxationSysEnum.CHAIN_MAINLAND.getId()));
            DynamicObject taxOrgMain = BusinessDataServiceHelper.loadSingle("tctb_tax_main", "id", new QFilter[]{qfilter});
            if (taxOrgMain!=null){
                DynamicObject taxMain = BusinessDataServiceHelper.loadSingle(taxOrgMain.getLong("id"), "tctb_tax_main");
                Map<String, List<DynamicObject>> taxTypeCardMap=getTaxTypeCard(taxMain);
                // pkIds limits all three queries below. Their filters exclude one another on
                // infotype or zsxm, so no record can be added to verifyObjs twice.
                List<Long> ids=(List<Long>) dataMap.get("pkIds");
                List<DynamicObject> verifyObjs=new ArrayList<>(16);
                // Standing filings (infotype 0, levy type zxsb) for every zsxm except 2 that are
                // still effective now.
                DynamicObject[] verifyObjs1 = BusinessDataServiceHelper.load("tctb_taxtype_verify",
                        MetadataUtil.getAllSubFieldString("tctb_taxtype_verify"),
                        new QFilter[]{new QFilter("id", "in", ids)
                                .and("infotype", "=", "0").and("levytype", "=", "zxsb").and("zsxm", "!=", 2).and("expirydate", ">=", new Date())});
                if(ObjectUtils.isNotEmpty(verifyObjs1)){
                    Arrays.stream(verifyObjs1).forEach(o-> verifyObjs.add(o));
                }

                // The same filings for zsxm 2, kept for one month past their expiry, so a record
                // that expired within the last month is still converted.
                DynamicObject[] verifyObjs2 = BusinessDataServiceHelper.load("tctb_taxtype_verify",
                        MetadataUtil.getAllSubFieldString("tctb_taxtype_verify"),
                        new QFilter[]{new QFilter("id", "in", ids)
                                .and("infotype", "=", "0").and("levytype", "=", "zxsb").and("zsxm", "=", 2).and("expirydate", ">=", DateUtils.addMonth(new Date(),-1))});
                if(ObjectUtils.isNotEmpty(verifyObjs2)){
                    Arrays.stream(verifyObjs2).forEach(o-> verifyObjs.add(o));
                }

                // Info type 1 records already compared as diff for zsxm 35, with the same
                // one-month grace on expiry.
                DynamicObject[] verifyObjs3 = BusinessDataServiceHelper.load("tctb_taxtype_verify",
                        MetadataUtil.getAllSubFieldString("tctb_taxtype_verify"),
                        new QFilter[]{new QFilter("id", "in", ids)
                                .and("infotype", "=", "1").and("comparestatus", "=", DIFF).and("zsxm", "=", 35).and("expirydate", ">=", DateUtils.addMonth(new Date(),-1))});
                if(ObjectUtils.isNotEmpty(verifyObjs3)){
                    Arrays.stream(verifyObjs3).forEach(o-> verifyObjs.add(o));
                }

                // With no cards at all nothing can be converted. Every loaded record is marked
                // without and saved outside any transaction, and the message is acked, not
                // retried.
                if (taxTypeCardMap==null){
                    logger.info(String.format("数据比对异常，未查询到税种卡片信息ID：%s",data));
                    if(ObjectUtils.isNotEmpty(verifyObjs)){
                        verifyObjs.forEach(o->o.set(UPDATESTATUS, WITHOUT));
                    }
                    SaveServiceHelper.save(verifyObjs.toArray(new DynamicObject[0]));
                    acker.ack(messageId);
                    return;
                }
                // Read only after the try-with-resources has closed the transaction, so the
                // failure marking below is not undone by the rollback.
                boolean fail = false;
                // Everything saved inside this block shares one transaction: a throw from any
                // convert method or save rolls back all of it.
                try(TXHandle handle = TX.required()){
                    try {
                        //将需要更新后的税种
                        StringBuilder taxtypeChange = new StringBuilder();
                        if(ObjectUtils.isNotEmpty(verifyObjs)){
                            // Each group holds the records with one levy item number. A group
                            // whose mapped type has no card is skipped, yet its records are still
                            // saved below with the status they were loaded with.
                            Map<String, List<DynamicObject>> collect = verifyObjs.stream().collect(Collectors.groupingBy(a -> a.getDynamicObject("zsxm").getString("number")));
                            for (Map.Entry<String, List<DynamicObject>> map : collect.entrySet()) {
                                if (taxTypeCardMap.containsKey(VerificationTaxTypeEnums.getTypeByNumber(map.getKey()))){
                                    if (EmptyCheckUtils.isEmpty(taxtypeChange)){
                                        taxtypeChange.append(VerificationTaxTypeEnums.getTypeByNumber(map.getKey()));
                                    }else {
                                        // A type is appended only when its text does not already
                                        // occur in the list, so two item numbers that map to the
                                        // same type add it once.
                                        if (taxtypeChange.toString().indexOf(VerificationTaxTypeEnums.getTypeByNumber(map.getKey()))<0){
                                            taxtypeChange.append(',').append(VerificationTaxTypeEnums.getTypeByNumber(map.getKey()));
                                        }

                                    }
                                    // The convert method is found by name with the fixed (List,
                                    // DynamicObject, String, String) signature. A name with no
                                    // such method, or any exception thrown inside the method,
                                    // reaches the catch below and fails the whole message.
                                    Method method = this.getClass().getDeclaredMethod(CovertMethodEnums.getMethodNameByKey(VerificationTaxTypeEnums.getTypeByNumber(map.getKey())), List.class,DynamicObject.class,String.class,String.class);
                                    // The original zsxm number is passed as key; each convert
                                    // method maps it back to the card type itself.
                                    method.invoke(this,map.getValue(),taxMain,orgId,map.getKey());
                                }
                            }

                        }
                        // Records are saved before the tax main and the version entry, all inside
                        // the transaction opened above.
                        SaveServiceHelper.save(verifyObjs.toArray(new DynamicObject[0]));
                        SaveServiceHelper.save(new DynamicObject[]{taxMain});
                        TaxVersionUtil.saveTsateTaxLastVersion(taxtypeChange.toString(),taxMain.getLong("id"));
                        acker.ack(messageId);
                    }catch (Throwable throwable){
                        // Throwable is caught, so errors as well as exceptions roll back the
                        // transaction. The message is then discarded rather than redelivered.
                        handle.markRollback();
                        fail=true;
                        logger.error("TaxtypeCardCompareConsumer execute error", throwable);
                        acker.discard(messageId);
                    }
                }
                // Replaces every status the convert methods set, including updated, because none
                // of their changes to the tax main were committed.
                if(fail && ObjectUtils.isNotEmpty(verifyObjs)){
                    verifyObjs.forEach(o->o.set(UPDATESTATUS, FAIL));
                    SaveServiceHelper.save(verifyObjs.toArray(new DynamicObject[0]));
                }
                return;
            }
            // The org has no mainland tax main: the message is acked and nothing is changed.
            acker.ack(messageId);
        } else {
            // A payload without orgId cannot be matched to a tax main and is discarded.
            acker.discard(messageId);
        }
    }

    /**
     * 更新财报表单报送和申报期限
     */
    public void convertDataForCwbb(List<DynamicObject> data,DynamicObject taxMain,String orgId,String key) {
        // Logs the org, key and group size before converting, so a failure logged further down can
        // be matched to its input.
        logger.info("convertDataForCwbb orgid:{},key:{},datasize:{}",orgId,key,data.size());
        // The cards are grouped again by tax type and only the first card of this item's type is
        // changed. If there is none, successDo stays false and every record in the group is marked
        // fail at the end.
        DynamicObjectCollection categoryentryentity = taxMain.getDynamicObjectCollection("categoryentryentity");
        boolean successDo=false;
        if (CollectionUtils.isNotEmpty(categoryentryentity)) {
            Map<String, List<DynamicObject>> cardMap = categoryentryentity.stream().collect(Collectors.groupingBy(a -> a.getString("taxtype")));
            List<DynamicObject> cards = cardMap.get(VerificationTaxTypeEnums.getTypeByNumber(key));
            if(CollectionUtils.isNotEmpty(cards)){
                successDo=true;
                //税种卡片信息只允许有一条
                DynamicObject card = cards.get(0);
                // A disabled card (enable 0) is switched on whenever it receives data; every
                // convert method repeats this step.
                if ("0".equals(card.getString("enable"))){
                    card.set("enable","1");
                }
                // 报送表单
                Map<String, String> taxcodeByVerifycode = CwbbFormEnum.getTaxcodeByVerifycode();
                // 申报期限
                Map<String, String> periodMap =  CwbbPeriodEnum.getTaxcodeByVerifycode();

                // Every record writes submissionform, and declareperiod when its code is known,
                // onto the same card. With several records, each record's values replace those of
                // the records before it in list order.
                for (DynamicObject obj : data) {
                    String ybabd = obj.getString("ybabd");
                    // Each comma-separated code in ybabd is mapped to a form code, and an unknown
                    // code becomes an empty item. For example, codes p,q where only p maps to x
                    // give "x," with a trailing empty item.
                    String taxformcode = Arrays.stream(ybabd.split(","))
                            .map(a -> taxcodeByVerifycode.getOrDefault(a,""))
                            .collect(Collectors.joining(","));
                    card.set("submissionform",taxformcode);
                    String bsqj = obj.getString("bsqjdm");
                    // The form is written even when the period code bsqjdm is unknown; only the
                    // record's status then becomes fail instead of updated.
                    if (periodMap.containsKey(bsqj)){
                        String declarePeriod = periodMap.get(bsqj);
                        card.set("declareperiod",declarePeriod);
                        obj.set(UPDATESTATUS,UPDATED);
                    }else {
                        obj.set(UPDATESTATUS,FAIL);
                    }
                }
            }
        }
        // Only reached as false when no card of this type exists or there are no cards at all.
        if (!successDo){
            logger.error("convert fail,orgid:{},key:{},datasize:{}",orgId,key,data.size());
            for (DynamicObject obj : data) {
                obj.set(UPDATESTATUS,FAIL);
            }
        }
    }
    /**
     * 更新消费税税率
     */
    public void convertDataForXfs(List<DynamicObject> data,DynamicObject taxMain,String orgId,String key) {
        // With no card for this type, nothing is changed and the records keep their loaded status.
        DynamicObjectCollection categoryentryentity = taxMain.getDynamicObjectCollection("categoryentryentity");
        if (CollectionUtils.isNotEmpty(categoryentryentity)) {
            Map<String, List<DynamicObject>> cardMap = categoryentryentity.stream().collect(Collectors.groupingBy(a -> a.getString("taxtype")));
            List<DynamicObject> cards = cardMap.get(VerificationTaxTypeEnums.getTypeByNumber(key));
            if(CollectionUtils.isNotEmpty(cards)){
                //税种卡片信息只允许有一条
                DynamicObject card = cards.get(0);
                if ("0".equals(card.getString("enable"))){
                    card.set("enable","1");
                }
                // The deadline comes from the first record's taxlimit only. The group is never
                // empty because it was built by groupingBy.
                card.set("deadline", TaxLimitEnums.getDeadLineByTaxLimit(data.get(0).getString("taxlimit")));
                //原始的消费税税率分录
                //更新或新增的条目
                DynamicObjectCollection xfsEntity = getTaxTypeEntity(taxMain, "xfsentity");
                // A failed rate query gives an empty list, so every record that needs a new entry
                // then fails.
                TaxResult<List<DynamicObject>> dataResult = TpoTcctTaxrateentryServiceHelper.querTcctTaxrateentry();
                List<DynamicObject> tcsdTaxrates = dataResult.isSuccess() ? dataResult.getData() : new ArrayList<>();
                // Records are taken in ascending order of effective date, so an earlier record can
                // trim or extend an entry before a later record of the same item is compared with
                // it.
                List<DynamicObject> dynamicObjects = data.stream().sorted(Comparator.comparing(a -> a.getDate("effectivedate"))).collect(Collectors.toList());
                // Holds the item numbers and names of entries already found in conflict. A later
                // record whose zspm name is in it is skipped and keeps its loaded status.
                Map<String, String> tempMap = new HashMap<>(16);
                for (DynamicObject obj : dynamicObjects) {
                    String updateStatus = UPDATED;
                    String zspmName = obj.getString("zspm.name");
                    String zspmNumber = obj.getString("zspm.number");
                    String smNumberByZspmNumber = XfsZspmSmEnums.getSmNumberByZspmNumber(zspmNumber);
                    String taxlimit = obj.getString("taxlimit");
                    Date effectivedate = obj.getDate("effectivedate");
                    Date expirydate = obj.getDate("expirydate");
                    // A record is also skipped, with no status change, when its item name contains
                    // its own item number.
                    if (tempMap.containsKey(zspmName) || zspmName.contains(zspmNumber)) {
                        continue;
                    }
                    Boolean noDataFlag=true;
                    //查询消费税数据中是否存在当前的征收品目的收入分录信息，
                    for (DynamicObject entity : xfsEntity) {
                        String smName = entity.getString("xfstaxitemrate.name");
                        String smNumber = entity.getString("xfstaxitemrate.number");
                        Date xfsstartdate = entity.getDate("xfsstartdate");
                        Date xfsenddate = entity.getDate("xfsenddate");
                        String xfsperiod = entity.getString("xfsperiod");
                        // An entry matches when its rate number equals the number mapped from the
                        // record's item number, or when the names are equal. Matching entries
                        // whose dates do not overlap the record are passed over. An overlapping
                        // match either trims the entry and the scan goes on, or it settles the
                        // record and the scan stops.
                        if (smNumberByZspmNumber.equals(smNumber) || StringUtils.equals(smName, zspmName)) {
                            //日期不相交时跳过
                            Date[] intersectionDate = DateUtils.getIntersectionDate(effectivedate, expirydate, xfsstartdate, xfsenddate);
                            if (!ObjectUtils.isNotEmpty(intersectionDate)) {
                                continue;
                            }
                            // An overlapping entry that already has a real end date, meaning not
                            // null and not the open-end value, is a conflict. The record fails and
                            // its item number and name are blocked for later records.
                            if (!ObjectUtils.isEmpty(xfsenddate) && !"9999-12-31".equals( DateUtils.format(xfsenddate,"yyyy-MM-dd"))) {
                                tempMap.put(smNumber, "0");
                                tempMap.put(smName, "0");
                                noDataFlag=false;
                                updateStatus= FAIL;
                                break;
                            }
                            //申报期限一致且征收品目的生效日期晚于消费税生效日期时，将消费税失效日期设为征收品目生效日期前一天
                            String verifyPeriod = getXfsperiod(taxlimit);
                            // Same period and the record starts later: the open entry is closed
                            // the day before the record starts. For example, an entry from day 1
                            // and a record from day 10 give an entry ending on day 9. The scan
                            // goes on, and if no other entry settles the record, a new entry is
                            // appended for it.
                            if (xfsperiod.equals(verifyPeriod) && effectivedate.getTime()>xfsstartdate.getTime()) {
                                    entity.set("xfsenddate", DateUtils.addDay(obj.getDate("effectivedate"), -1));
                                    continue;
                            }
                            //如果征收品目申报期限一致且征收品目的生效日跟消费税收入的分录生效日期一致时，可进行合并
                            if (xfsperiod.equals(verifyPeriod) && DateUtils.format(effectivedate).equals(DateUtils.format(xfsstartdate))) {
                                entity.set("xfsenddate", obj.getDate("expirydate"));
                                entity.set("datasource", "1");
                                noDataFlag=false;
                            } else {
                                //原始数据信息跟征收品目的数据信息能匹配到，但是申报期限跟数据来源不满足条件(消费税数据信息的申报期限状态与校验数据的不一致时，无法收集，视为有冲突)
                                tempMap.put(smNumber, "0");
                                tempMap.put(smName, "0");
                                noDataFlag=false;
                                updateStatus= FAIL;
                            }
                            break;
                        }
                    }
                    // No entry settled the record, so a new entry is built from the first catalog
                    // rate whose number or name matches. If no rate matches, the record fails.
                    if (noDataFlag){
                        //添加新的分录数据
                        Optional<DynamicObject> sm = tcsdTaxrates.stream().filter(o -> smNumberByZspmNumber.equals(o.getString("number")) || StringUtils.equals(o.getString("name"),zspmName)).findFirst();
                        if (sm.isPresent()){
                            DynamicObject newXfsEntity = xfsEntity.addNew();
                            buildEntryData(newXfsEntity,obj,sm.get());
                        }else {
                            updateStatus= FAIL;
                        }
                    }
                    obj.set(UPDATESTATUS,updateStatus);
                }
            }
        }
    }

    /**
     * Maps a taxlimit to the consumption-tax entry period code: month to aysb, season to ajsb,
     * year to ansb. A null or empty value gives an empty string and any other value is returned
     * unchanged, so the result can be compared directly with xfsperiod.
     */
    public String getXfsperiod(String taxlimit){
        if (ObjectUtils.isEmpty(taxlimit)){
            return "";
        }
        if ("month".equals(taxlimit)){
            return "aysb";
        }else if ("season".equals(taxlimit)){
            return "ajsb";
        }else if ("year".equals(taxlimit)){
            return "ansb";
        }
        return taxlimit;
    }

    /**
     * Fills a new consumption-tax entry from a verification record and a catalog rate. The rate's
     * tax points are copied as new rows that carry only fbasedataid. The start and end dates are
     * set from the record even when the rate is null.
     */
    private void buildEntryData(DynamicObject entity,DynamicObject verifyData,DynamicObject smEntity){
        if (smEntity!=null){
            entity.set("xfstaxitemrate",smEntity.getLong("id"));
            entity.set("datasource","1");
            String taxlimit = getXfsperiod(verifyData.getString("taxlimit"));
            entity.set("xfsperiod",taxlimit);
            entity.set("datasource","1");
            DynamicObjectCollection taxPoints = smEntity.getDynamicObjectCollection("taxpoint");
            if(CollectionUtils.isNotEmpty(taxPoints)){
                DynamicObjectCollection taxPointColl= new DynamicObjectCollection();
                for (DynamicObject taxPoint : taxPoints) {
                    DynamicObject tempDyObj = new DynamicObject( taxPoints.getDynamicObjectType());
                    tempDyObj.set("fbasedataid",taxPoint.get("fbasedataid"));
                    taxPointColl.add(tempDyObj);
                }
                entity.set("taxpoint",taxPointColl);
            }
        }
        entity.set("xfsstartdate",verifyData.getDate("effectivedate"));
        entity.set("xfsenddate",verifyData.getDate("expirydate"));
    }

    /**
     * 增值税征收范围不作处理，只将比对状态为差异的数据标记为已更新
     */
    public void convertDataForZzs(List<DynamicObject> data,DynamicObject taxMain,String orgId,String key) {
        DynamicObjectCollection categoryentryentity = taxMain.getDynamicObjectCollection("categoryentryentity");
        if (CollectionUtils.isNotEmpty(categoryentryentity)) {
            Map<String, List<DynamicObject>> cardMap = categoryentryentity.stream().collect(Collectors.groupingBy(a -> a.getString("taxtype")));
            List<DynamicObject> cards = cardMap.get(VerificationTaxTypeEnums.getTypeByNumber(key));
            if(CollectionUtils.isNotEmpty(cards)){
                //税种卡片信息只允许有一条
                DynamicObject card = cards.get(0);
                if ("0".equals(card.getString("enable"))){
                    card.set("enable","1");
                }
                // Only records compared as diff become updated; the rest keep their loaded status.
                // Apart from enabling it, the card is not changed.
                for (DynamicObject obj : data) {
                    if (DIFF.equals(obj.getString(COMPARESTATUS))){
                        obj.set(UPDATESTATUS,UPDATED);
                    }
                }
            }
        }
    }

    /**
     * 修改企业所得税申报期限信息
     */
    public void convertDataForQysds(List<DynamicObject> data,DynamicObject taxMain,String orgId,String key) {
        DynamicObjectCollection categoryentryentity = taxMain.getDynamicObjectCollection("categoryentryentity");
        if (CollectionUtils.isNotEmpty(categoryentryentity)) {
            Map<String, List<DynamicObject>> cardMap = categoryentryentity.stream().collect(Collectors.groupingBy(a -> a.getString("taxtype")));
            List<DynamicObject> cards = cardMap.get(VerificationTaxTypeEnums.getTypeByNumber(key));
            if(CollectionUtils.isNotEmpty(cards)){
                //税种卡片信息只允许有一条
                DynamicObject card = cards.get(0);
                if ("0".equals(card.getString("enable"))){
                    card.set("enable","1");
                }
                // The card deadline follows the first record's taxlimit through getDeadline. Any
                // value it does not map gives an empty string, which then replaces a non-empty
                // deadline.
                String deadline = card.getString("deadline");
                DynamicObject obj = data.get(0);
                if (!StringUtils.equals(deadline,getDeadline(obj.getString("taxlimit")))){
                    card.set("deadline", getDeadline(obj.getString("taxlimit")));
                }
                // Only records compared as diff are marked updated, even though the deadline may
                // have changed for any first record.
                for (DynamicObject o : data) {
                    if (DIFF.equals(o.getString(COMPARESTATUS))){
                        o.set(UPDATESTATUS,UPDATED);
                    }
                }
            }
        }
    }

    /**
     * 附加稅費預繳納稅選擇報送場所
     */
    public void convertDataForFjsf(List<DynamicObject> data,DynamicObject taxMain,String orgId,String key) {
        DynamicObjectCollection categoryentryentity = taxMain.getDynamicObjectCollection("categoryentryentity");
        if (CollectionUtils.isNotEmpty(categoryentryentity)) {
            Map<String, List<DynamicObject>> cardMap = categoryentryentity.stream().collect(Collectors.groupingBy(a -> a.getString("taxtype")));
            List<DynamicObject> cards = cardMap.get(VerificationTaxTypeEnums.getTypeByNumber(key));
            if(CollectionUtils.isNotEmpty(cards)){
                DynamicObject card = cards.get(0);
                if ("0".equals(card.getString("enable"))){
                    card.set("enable","1");
                }
                // Each record changes the card according to its levy item number: 006, 019 or 020.
                // Records with any other number change nothing and keep their loaded status.
                for (DynamicObject obj : data) {
                    String zsxm = obj.getDynamicObject("zsxm").getString("number");
                    if ("006".equals(obj.getDynamicObject("zsxm").getString("number"))){
                        // A flag is switched only from one specific value (4 here) to another; any
                        // other value is left as it is. The 019 and 020 branches follow the same
                        // pattern with their own flags.
                        if ("4".equals(card.getString("cswhjssenable"))){
                            card.set("cswhjssenable","1");
                        }
                        String zspm = obj.getDynamicObject("zspm").getString("number");
                        String orgplace = card.getString("orgplace");
                        // For 006, the card's orgplace is set from the mapping of the record's
                        // zspm number. With several 006 records, the last one decides.
                        if (!StringUtils.equals(orgplace,FjsfPlaceMappingenum.getOrgplaceByzspm(zspm))){
                            card.set("orgplace",FjsfPlaceMappingenum.getOrgplaceByzspm(zspm));
                        }
                        if (DIFF.equals(obj.getString(COMPARESTATUS))){
                            obj.set(UPDATESTATUS,UPDATED);
                        }
                    }else if ("019".equals(zsxm)){
                        if ("5".equals(card.getString("jyffjenable"))){
                            card.set("jyffjenable","2");
                        }
                        if (DIFF.equals(obj.getString(COMPARESTATUS))){
                            obj.set(UPDATESTATUS,UPDATED);
                        }
                    }else if ("020".equals(zsxm)){
                        if ("6".equals(card.getString("dfjyffjenable"))){
                            card.set("dfjyffjenable","3");
                        }
                        if (DIFF.equals(obj.getString(COMPARESTATUS))){
                            obj.set(UPDATESTATUS,UPDATED);
                        }
                    }
                }
            }
        }
    }

    /**
     * 印花税稅目稅率
     *  一个征收品目只能存在一个分录申报期限都是按安期申报
     */
    public void convertDataForYhs(List<DynamicObject> verifyData, DynamicObject taxMain, String orgId, String key) {
        DynamicObjectCollection categoryentryentity = taxMain.getDynamicObjectCollection("categoryentryentity");
        if (CollectionUtils.isNotEmpty(categoryentryentity)) {
            Map<String, List<DynamicObject>> cardMap = categoryentryentity.stream().collect(Collectors.groupingBy(a -> a.getString("taxtype")));
            List<DynamicObject> cards = cardMap.get(VerificationTaxTypeEnums.getTypeByNumber(key));
            if (CollectionUtils.isNotEmpty(cards)) {
                //税种卡片信息只允许有一条
                DynamicObject card = cards.get(0);
                if ("0".equals(card.getString("enable"))){
                    card.set("enable","1");
                }
                //原始的印花税税率
                DynamicObjectCollection taxMainYhsEntity = getTaxTypeEntity(taxMain, "yhsentity");
                // Only a null collection fails the group; an empty collection still allows new
                // entries to be added below.
                if(taxMainYhsEntity == null){
                    batchSetConvertStatus(verifyData, FAIL);
                    return;
                }
                // QFilter chaining here reads as start <= now AND (end >= now OR end is null).
                DynamicObject[]  tcsdTaxrates = BusinessDataServiceHelper.load("tpo_tcsd_taxrate", "id,entryentity,entryentity.subname,startdate,enddate"
                        ,new QFilter[]{ new QFilter("startdate","<=",new Date()).and(new QFilter("enddate",">=",new Date()).or(QFilter.isNull("enddate")))});
                //以征收明细名称为key 便于判断是否有该征收明细数据
                Map<String,DynamicObject> taxCategoryNameObjMap = new HashMap<>();
                // Active tax-rate rows are keyed by subname. When two rows share a name, the row
                // loaded later replaces the earlier one.
                for (DynamicObject tcsdTaxrate : tcsdTaxrates) {
                    DynamicObjectCollection entryentity = tcsdTaxrate.getDynamicObjectCollection("entryentity");
                    if(CollectionUtils.isNotEmpty(entryentity)){
                        for (DynamicObject obj : entryentity) {
                            taxCategoryNameObjMap.put(obj.getString("subname"),obj);
                        }
                    }
                }
                //以征收名称为key 获取征收信息
                Map<String,DynamicObject> zszmNameObjMap = getYhsZszmInfo();
                //税局上传的征收品目+征收子目作为key 查询是否有差异
                Map<String, List<DynamicObject>> verifyZspmCollect = verifyData.stream().filter(a -> EmptyCheckUtils.isNotEmpty(a.getDynamicObject("zspm"))).collect(Collectors.groupingBy(a -> {
                    String zszm = a.getString("zszm");
                    return a.getDynamicObject("zspm").getString("name") + "_" + (StringUtils.isBlank(zszm) ? "" : zszm);
                }));
                //以印花税稅目稅率信息的征收品目名称+征收子目作为key 查询是否有差异
                Map<String, List<DynamicObject>> taxMainYhsZspmCollect = new HashMap<>(16);
                if (CollectionUtils.isNotEmpty(taxMainYhsEntity)) {
                    // Existing entries are keyed by rate name and the projectname of their zszm,
                    // so they match records whose zszm text holds that projectname.
                    taxMainYhsZspmCollect = taxMainYhsEntity.stream().filter(o -> EmptyCheckUtils.isNotEmpty(o.getDynamicObject("taxrate"))).collect(Collectors.groupingBy(a -> {
                        String zszmName = a.getDynamicObject("zszm") == null ? "" : a.getDynamicObject("zszm").getString("projectname");
                        return a.getDynamicObject("taxrate").getString("name")+"_"+zszmName;
                    }));
                }
                for(Map.Entry<String, List<DynamicObject>> verifyZspmMapEntry : verifyZspmCollect.entrySet()){
                    String zspmZszmKey = verifyZspmMapEntry.getKey();
                    List<DynamicObject> entryValue = verifyZspmMapEntry.getValue();
                    // 验税校验数据中征收品目和征收子目一样的，不允许进行自动更新
                    if(entryValue.size() > 1){
                        batchSetConvertStatus(entryValue, FAIL);
                        continue;
                    }
                    if(taxMainYhsZspmCollect.containsKey(zspmZszmKey)){
                        // Exactly one existing entry and one record: the entry takes the record's
                        // period, effective and expiry dates, and the fixed declare type aqsb.
                        // More than one existing entry with the key fails the record.
                        if(taxMainYhsZspmCollect.get(zspmZszmKey).size() == 1
                                && entryValue.size() == 1){
                            DynamicObject verifyZsmpData = entryValue.get(0);
                            DynamicObject taxMainYhsObj = taxMainYhsZspmCollect.get(zspmZszmKey).get(0);
                            taxMainYhsObj.set("period", verifyZsmpData.getString("taxlimit"));
                            taxMainYhsObj.set("effectivedate", verifyZsmpData.getDate("effectivedate"));
                            taxMainYhsObj.set("expirydate", verifyZsmpData.getDate("expirydate"));
                            taxMainYhsObj.set("declaretype", "aqsb");
                            verifyZsmpData.set(UPDATESTATUS, UPDATED);
                            continue;
                        }
                        // 税局上传的征收品目和征收子目在印花税稅目稅率中有重复的，不允许进行自动更新
                        batchSetConvertStatus(entryValue, FAIL);
                        continue;
                    }

                    // 设置征收品目和征子目名称
                    String[] zspmZszm = zspmZszmKey.split("_");
                    String zspm = zspmZszm[0];
                    String zszm = null;
                    if (zspmZszm.length > 1){
                        zszm = zspmZszm[1];
                    }

                    // Only one record reaches this loop. It needs its zspm name in the active rate
                    // rows and, when a zszm is given, that name in the active sub-item list;
                    // otherwise it is marked without and nodata.
                    for(DynamicObject sjObj : entryValue){
                        Boolean noZspm = !taxCategoryNameObjMap.containsKey(zspm);
                        Boolean noZszm = StringUtils.isNotBlank(zszm) && !zszmNameObjMap.containsKey(zszm);
                        if (noZspm || noZszm){
                            sjObj.set(UPDATESTATUS, WITHOUT);
                            sjObj.set(COMPARESTATUS, NODATA);
                            continue;
                        }

                        // New entries get isverify false and declare type aqsb. zszm stays null
                        // when the record had none, because the map lookup with a null key finds
                        // nothing.
                        DynamicObject entryObject = taxMainYhsEntity.addNew();
                        entryObject.set("taxrate", taxCategoryNameObjMap.get(zspm)); // 征收品目
                        entryObject.set("zszm", zszmNameObjMap.get(zszm)); // 征收子目
                        entryObject.set("period", sjObj.get("taxlimit")); // 申报期限
                        entryObject.set("effectivedate", sjObj.getDate("effectivedate")); // 生效日期
                        entryObject.set("expirydate", sjObj.getDate("expirydate")); // 失效日期
                        entryObject.set("declaretype", "aqsb"); // 申报类型
                        entryObject.set("isverify", Boolean.FALSE);
                        sjObj.set(UPDATESTATUS,UPDATED);
                    }
                }
            }
        }
    }

    /**
     * 印花税征收子目信息
     * @return
     */
    private Map<String, DynamicObject> getYhsZszmInfo(){
        DynamicObject[] zszmInfos = BusinessDataServiceHelper.load("tpo_tcsd_bizdef_entry", "id,projectname,number"
                ,new QFilter[]{ new QFilter("validfrom","<=",new Date()).and(new QFilter("expired",">=",new Date()).or(QFilter.isNull("expired")))});
        Map<String,DynamicObject> taxCategoryNameObjMap = new HashMap<>(16);
        if(zszmInfos != null){
            for (DynamicObject tcsdTaxrate : zszmInfos) {
                taxCategoryNameObjMap.put(tcsdTaxrate.getString("projectname"),tcsdTaxrate);
            }
        }
        return taxCategoryNameObjMap;
    }

    /**
     * 批量设置更新状态
     * @param verifyData
     * @param status
     */
    private void batchSetConvertStatus(List<DynamicObject> verifyData, String status){
        if (CollectionUtils.isNotEmpty(verifyData)) {
            for (DynamicObject obj : verifyData) {
                obj.set(UPDATESTATUS,FAIL);
            }
        }
    }

    private void dealYhsMerageData(Map<String, List<DynamicObject>> sjZspmcollect, Map<String, List<DynamicObject>> oldDataMap) {
        for (Map.Entry<String, List<DynamicObject>> sjZspmEntry : sjZspmcollect.entrySet()) {
            List<DynamicObject> sjZspmList = sjZspmEntry.getValue();
            if (CollectionUtils.isEmpty(sjZspmList)) {
                continue;
            }
            if (sjZspmList.size() == 1){
                continue;
            }
            oldDataMap.put(sjZspmEntry.getKey(), sjZspmEntry.getValue());
            Date mergeEffectiveDate = null;
            Date mergeExpiryDate = null;
            DynamicObject mergeObject = BusinessDataServiceHelper.newDynamicObject("tsate_taxtype_verify");
            boolean notCopy = true;
            for (DynamicObject sjZspm : sjZspmList) {
                Date effectiveDate = sjZspm.getDate("effectivedate");
                Date expiryDate = sjZspm.getDate("expiryDate");
                if (mergeEffectiveDate == null || effectiveDate.before(mergeEffectiveDate)){
                    mergeEffectiveDate = effectiveDate;
                }
                if (mergeExpiryDate == null || !expiryDate.before(mergeExpiryDate) ){
                    mergeExpiryDate = expiryDate;
                }
                if (notCopy){
                    mergeObject = copyData(sjZspm);
                    notCopy = false;
                }
            }
            mergeObject.set("effectivedate", mergeEffectiveDate);
            mergeObject.set("expiryDate", mergeExpiryDate);
            sjZspmcollect.put(sjZspmEntry.getKey(), Collections.singletonList(mergeObject));
        }
    }


    /**
     * 其他稅費繳款信息
     * 根据征收品目判断是否存在分录中，如果存在且征收品目唯一则更新分录信息，如果征收品目在数据库中有多条则不处理，缺少时添加
     */
    public void convertDataForQtsf(List<DynamicObject> data,DynamicObject taxMain,String orgId,String key) {
        DynamicObjectCollection categoryentryentity = taxMain.getDynamicObjectCollection("categoryentryentity");
        if (CollectionUtils.isNotEmpty(categoryentryentity)) {
            Map<String, List<DynamicObject>> cardMap = categoryentryentity.stream().collect(Collectors.groupingBy(a -> a.getString("taxtype")));
            List<DynamicObject> cards = cardMap.get(VerificationTaxTypeEnums.getTypeByNumber(key));
            if(CollectionUtils.isNotEmpty(cards)){
                //税种卡片信息只允许有一条
                DynamicObject card = cards.get(0);
                if ("0".equals(card.getString("enable"))){
                    card.set("enable","1");
                }
                //原始的其他税费缴款信息
                DynamicObjectCollection qtsfEntity = getTaxTypeEntity(taxMain, "qtsfentity");
                //以征收品目id为key封装
                Map<Object, DynamicObject> zspmMap = BusinessDataServiceHelper.loadFromCache("tpo_zspm", "id,name,number", null);
                Map<String, DynamicObject> map = new HashMap<>();
                if(ObjectUtils.isNotEmpty(zspmMap)){
                    for (Map.Entry<Object, DynamicObject> entry : zspmMap.entrySet()) {
                        map.put(entry.getValue().getString("id"),entry.getValue());
                    }
                }
                //以征收品目id作为key 查询税局数据
                Map<String, List<DynamicObject>> sjZsxmcollect = data.stream().collect(Collectors.groupingBy(a ->TaxTypeAsZspmEnums.getZspmIdByDynamicObject(a)));
                //以征收品目id作为key 查询其他税费缴款信息
                if(CollectionUtils.isNotEmpty(qtsfEntity)){
                    // Existing entries without collectrate are left out of the comparison and are
                    // not changed.
                    Map<String, List<DynamicObject>> qtsfZspmCollect = qtsfEntity.stream().filter(o -> EmptyCheckUtils.isNotEmpty(o.getDynamicObject("collectrate"))).collect(Collectors.groupingBy(a -> a.getDynamicObject("collectrate").getString("id")));
                    for(Map.Entry<String, List<DynamicObject>> sjMap : sjZsxmcollect.entrySet()){
                        String zspmKey = sjMap.getKey();
                        if(qtsfZspmCollect.containsKey(zspmKey)){
                            //存在且征收品目唯一则更新
                            if(qtsfZspmCollect.get(zspmKey).size() == 1 && sjMap.getValue().size() == 1){
                                DynamicObject sjObj = sjMap.getValue().get(0);
                                DynamicObject qtsfObj =  qtsfZspmCollect.get(zspmKey).get(0);
                                //更新信息
                                qtsfObj.set("taxperiod", VerificationDiffEnums.getTaxMainValueByZlValue(sjObj.getString("taxlimit")));
                                qtsfObj.set("amountrate", sjObj.getString("taxrate"));
                                qtsfObj.set("effectivestart", sjObj.getDate("effectivedate"));
                                qtsfObj.set("effectiveend", sjObj.getDate("expirydate"));
                                sjObj.set(UPDATESTATUS,UPDATED);
                                continue;
                            }
                            //存在且征收品目不唯一则不更新
                            for (DynamicObject obj : sjMap.getValue()) {
                                obj.set(UPDATESTATUS,FAIL);
                            }
                            continue;
                        }
                        //不存在
                        List<DynamicObject> sjObjs = sjMap.getValue();
                        // Each record of an id not yet in the entries is added on its own, so two
                        // records with the same new id produce two entries.
                        for(DynamicObject sjObj : sjObjs){
                            String zspmId = TaxTypeAsZspmEnums.getZspmIdByDynamicObject(sjObj);
                            if (!map.containsKey(zspmId)){
                                sjObj.set(UPDATESTATUS,WITHOUT);
                                sjObj.set(COMPARESTATUS,NODATA);
                                continue;
                            }
                            //添加
                            DynamicObject entryObject = qtsfEntity.addNew();
                            entryObject.set("collectrate",map.get(zspmId));// 征收品目
                            entryObject.set("taxperiod", VerificationDiffEnums.getTaxMainValueByZlValue(sjObj.getString("taxlimit"))); // 纳税期限
                            entryObject.set("amountrate", sjObj.getString("taxrate")); // 缴款税率
                            entryObject.set("effectivestart", sjObj.getDate("effectivedate")); // 生效开始日期
                            entryObject.set("effectiveend", sjObj.getDate("expirydate")); // 生效结束日期
                            sjObj.set(UPDATESTATUS,UPDATED);
                        }
                    }
                }else{
                    //不存在其他缴款信息
                    for (DynamicObject sjObj : data) {
                        String zspmKey = TaxTypeAsZspmEnums.getZspmIdByDynamicObject(sjObj);
                        if (!map.containsKey(zspmKey)){
                            sjObj.set(UPDATESTATUS,WITHOUT);
                            sjObj.set(COMPARESTATUS,NODATA);
                            continue;
                        }
                        //补充原始数据
                        DynamicObject entryObject = qtsfEntity.addNew();
                        entryObject.set("collectrate",map.get(zspmKey));// 征收品目
                        entryObject.set("taxperiod", VerificationDiffEnums.getTaxMainValueByZlValue(sjObj.getString("taxlimit"))); // 纳税期限
                        entryObject.set("amountrate", sjObj.getString("taxrate")); // 缴款税率
                        entryObject.set("effectivestart", sjObj.getDate("effectivedate")); // 生效开始日期
                        entryObject.set("effectiveend", sjObj.getDate("expirydate")); // 生效结束日期
                        sjObj.set(UPDATESTATUS,UPDATED);
                    }
                }
            }
        }
    }

    /**
     * Groups the card rows by taxtype. Returns null for a null tax main or when there are no
     * cards, which onMessage treats as having nothing to convert.
     */
    private  static  Map<String, List<DynamicObject>> getTaxTypeCard(DynamicObject taxMain){
        if(taxMain!=null){
            DynamicObjectCollection categoryentryentity = taxMain.getDynamicObjectCollection("categoryentryentity");
            if(CollectionUtils.isNotEmpty(categoryentryentity)){
                return categoryentryentity.stream().collect(Collectors.groupingBy(a -> a.getString("taxtype")));
            }
            return null;
        }
        return null;
    }
    /**
     * Returns the named entry collection, or null when the tax main is null.
     */
    private static DynamicObjectCollection getTaxTypeEntity(DynamicObject taxMain,String entityName){
        if(taxMain!=null){
            return taxMain.getDynamicObjectCollection(entityName);
        }
        return null;
    }

    /**
     * Maps month, season and single to aysb, ajsb and acsb. Any other value, including null, gives
     * an empty string.
     */
    private static String getDeadline(String taxlimit){
        if("month".equals(taxlimit)){
           return "aysb";
        }else if("season".equals(taxlimit)){
          return "ajsb";
        }else if("single".equals(taxlimit)){
            return "acsb";
        }

        return "";
    }

    /**
     * Returns null for null input; otherwise returns a clone made by CloneUtils constructed with
     * both flags false.
     */
    public static DynamicObject copyData(DynamicObject declare) {
        if (declare == null) {
            return null;
        }
        CloneUtils cloneUtils = new CloneUtils(false, false);
        return (DynamicObject) cloneUtils.clone(declare);
    }
}
