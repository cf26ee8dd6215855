/*
 * Compares tax verification records from tctb_taxtype_verify against an organization's tax-type
 * card in tctb_tax_main, and writes a comparestatus and updatestatus pair onto each record.
 * onMessage loads the records named in a queue message and groups them by their zsxm number. Each
 * group is matched to a card tax type, and onMessage reflectively calls the compareDataFor* method
 * whose name CompareMethodEnums gives, so every such method must keep the (List, DynamicObject,
 * String) signature. The compare methods only change records in memory, and onMessage saves all of
 * them inside one transaction. On any throwable the transaction rolls back, and the records are
 * then saved again as fail/undo.
 */
package kd.taxc.tctb.business.mq.consumer.taxinfo;

import com.google.common.collect.Sets;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.taxc.bdtaxr.common.enums.TaxationSysEnum;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.common.json.JsonUtil;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.EmptyCheckUtils;
import kd.taxc.tctb.business.enums.YHSDeclareTypeEnum;
import kd.taxc.tctb.business.enums.szyh.CompareMethodEnums;
import kd.taxc.tctb.business.enums.szyh.CwbbFormEnum;
import kd.taxc.tctb.business.enums.szyh.CwbbPeriodEnum;
import kd.taxc.tctb.business.enums.szyh.FjsfPlaceMappingenum;
import kd.taxc.tctb.business.enums.szyh.TaxLimitEnums;
import kd.taxc.tctb.business.enums.szyh.TaxTypeAsZspmEnums;
import kd.taxc.tctb.business.enums.szyh.VerificationDiffEnums;
import kd.taxc.tctb.business.enums.szyh.VerificationTaxTypeEnums;
import kd.taxc.tctb.business.mq.consumer.taxinfo.helper.TaxtypeCardHelper;

import org.apache.commons.lang3.StringUtils;

public class TaxtypeCardCompareConsumer implements MessageConsumer {

    public static final Log logger = LogFactory.getLog(TaxtypeCardCompareConsumer.class);
    private static final String TAX_MAIN = "tctb_tax_main";
    /**
     * Status values are always written as pairs: nodata/without, same/without, diff/undo and
     * fail/undo. The first value goes to comparestatus and the second to updatestatus.
     */
    private static final String NODATA = "nodata";
    private static final String WITHOUT = "without";
    private static final String COMPARESTATUS = "comparestatus";
    private static final String UPDATESTATUS = "updatestatus";
    private static final String DIFF = "diff";
    private static final String UNDO = "undo";
    private static final String SAME = "same";
    private static final String FAIL = "fail";

    @Override
    public void onMessage(Object message, String messageId, boolean resend, MessageAcker acker) {
        String data = (String) message;
        logger.info("TaxtypeCardCompareConsumer message:" + data);
        // A message is processed only when it carries both orgId and pkIds. Any other message is
        // discarded by the final else branch without touching data.
        Map<String, Object> dataMap = JsonUtil.fromJson(data, Map.class);
        if (dataMap.containsKey("orgId") && dataMap.containsKey("pkIds")) {
            // orgId is cast to String and parsed with Long.valueOf when the card is looked up, and
            // it is passed on as a string to each compare method.
            String orgId = (String) dataMap.get("orgId");
            Map<String, List<DynamicObject>> taxTypeCardMap = getTaxTypeCard(Long.valueOf(orgId));
            List<Long> ids = (List<Long>) dataMap.get("pkIds");
            // The records taken are those with infotype "1", or with infotype "0" and levytype
            // "zxsb". They are further limited to the message ids and to records whose expirydate
            // is on or after the current time.
            QFilter qFilter0 = new QFilter("infotype", "=", "0").and("levytype", "=", "zxsb");
            QFilter qFilter1 = new QFilter("infotype", "=", "1");
            QFilter commonFilter = new QFilter("id", "in", ids).and("expirydate", ">=", new Date());
            DynamicObject[] verifyObjs = BusinessDataServiceHelper.load(
                    "tctb_taxtype_verify",
                    MetadataUtil.getAllSubFieldString("tctb_taxtype_verify"),
                    new QFilter[]{commonFilter, qFilter0.or(qFilter1)});
            logger.info(String.format("TaxtypeCardCompareConsumer 数据比对开始，ids：%s", ids));
            // getTaxTypeCard returns null both when the org has no card header and when its
            // categoryentryentity is empty. In either case every loaded record becomes
            // nodata/without and the message is acked without any comparison.
            if (Objects.isNull(taxTypeCardMap)) {
                logger.info(String.format("TaxtypeCardCompareConsumer 数据比对开始，未查询到税种卡片信息ID：%s", data));
                if (verifyObjs != null && verifyObjs.length > 0) {
                    logger.info(String.format("TaxtypeCardCompareConsumer 数据比对开始，verifyObjs：%s", verifyObjs));
                    Arrays.stream(verifyObjs).forEach(item -> {
                        item.set(COMPARESTATUS, NODATA);
                        item.set(UPDATESTATUS, WITHOUT);
                    });
                    SaveServiceHelper.update(verifyObjs);
                }
                acker.ack(messageId);
                return;
            }
            // Ids were sent, but none passed the infotype or expiry filter. Those ids still in the
            // "comparing" state are closed out as nodata/without, so they do not remain in that
            // state, and the message is acked.
            if (verifyObjs.length == 0 && ids.size() > 0) {
                DynamicObject[] noValideVerifyObjsInComparing = BusinessDataServiceHelper.load(
                        "tctb_taxtype_verify",
                        MetadataUtil.getAllSubFieldString("tctb_taxtype_verify"),
                        new QFilter[]{new QFilter("id", "in", ids).and(COMPARESTATUS, "=", "comparing")});
                Arrays.stream(noValideVerifyObjsInComparing).forEach(item -> {
                    item.set(COMPARESTATUS, NODATA);
                    item.set(UPDATESTATUS, WITHOUT);
                });
                SaveServiceHelper.update(noValideVerifyObjsInComparing);
                acker.ack(messageId);
                return;
            }
            logger.info(String.format("TaxtypeCardCompareConsumer 数据比对开始，税种卡片信息ID：%s", ids));
            boolean fail = false;
            // TX.required opens or joins a transaction. The save, the optional convert dispatch
            // and the ack all run inside it, and a throwable marks the whole unit for rollback.
            try (TXHandle handle = TX.required()) {
                try {
                    if (verifyObjs != null && verifyObjs.length > 0) {
                        // Records without zsxm are left out of the grouping. They keep the status
                        // they were loaded with, but they are still saved below with the rest.
                        Map<String, List<DynamicObject>> collect = Arrays.stream(verifyObjs).filter(item ->
                                (item.getDynamicObject("zsxm")) != null
                        ).collect(Collectors.groupingBy(item -> item.getDynamicObject("zsxm").getString("number")));
                        // 根据key，调用对应的比对数据方法
                        for (Map.Entry<String, List<DynamicObject>> map : collect.entrySet()) {
                            // Each group key is a zsxm number, which
                            // VerificationTaxTypeEnums.getTypeByNumber turns into a card taxtype.
                            // getDeclaredMethod on this.getClass() only finds methods declared by
                            // the runtime class itself, so a subclass must declare its own compare
                            // methods.
                            if (taxTypeCardMap.containsKey(VerificationTaxTypeEnums.getTypeByNumber(map.getKey()))) {
                                Method method = this.getClass().getDeclaredMethod(
                                        CompareMethodEnums.getMethodNameByKey(VerificationTaxTypeEnums.getTypeByNumber(map.getKey())),
                                        List.class, DynamicObject.class, String.class);
                                // Only the first card entry of the matching tax type is passed.
                                // Any further entries of that type are ignored.
                                List<DynamicObject> cards = taxTypeCardMap.get(VerificationTaxTypeEnums.getTypeByNumber(map.getKey()));
                                // Exceptions raised inside the compare method arrive wrapped by
                                // Method.invoke. The outer Throwable handler catches them the same
                                // way as any other error.
                                method.invoke(this, map.getValue(), cards.get(0), orgId);
                            } else {
                                // 如果税种卡片中不存在此税种，无需比对
                                map.getValue().forEach(item -> {
                                    item.set(COMPARESTATUS, NODATA);
                                    item.set(UPDATESTATUS, WITHOUT);
                                });
                            }
                        }
                    }
                    // Every loaded record is saved, including those that no compare method
                    // touched.
                    SaveServiceHelper.save(verifyObjs);
                    // 自动模式下对差异数据调用转换服务
                    if (dataMap.containsKey("isAuto") && StringUtils.equals("1", String.valueOf(dataMap.get("isAuto")))) {
                        // Only records whose final status is diff are collected. Their ids are
                        // sent as a JSON array string to the convert operation of the tctb
                        // TaxtypeCardService.
                        List<Long> convertIdS = Arrays.stream(verifyObjs).filter(item -> StringUtils.equals(
                                "diff", item.getString(COMPARESTATUS))).map(item -> item.getLong("id")).collect(Collectors.toList());
                        if (CollectionUtils.isNotEmpty(convertIdS)) {
                            DispatchServiceHelper.invokeBizService("taxc",
                                    "tctb",
                                    "TaxtypeCardService",
                                    "convert",
                                    new Object[]{SerializationUtils.toJsonString(convertIdS)});
                        }
                    }
                    // The ack happens before the transaction closes, so the message is
                    // acknowledged before the commit itself runs.
                    acker.ack(messageId);
                } catch (Throwable e) {
                    // The message is discarded rather than acked. The fail flag lets the status
                    // update below run after the rolled-back transaction has closed.
                    fail = true;
                    handle.markRollback();
                    logger.error("TaxtypeCardCompareConsumer execute error", e);
                    acker.discard(messageId);
                }
            }
            // This save runs outside the rolled-back transaction, so the fail/undo statuses
            // persist even though the comparison results were discarded.
            if (fail && verifyObjs != null && verifyObjs.length > 0) {
                Arrays.stream(verifyObjs).forEach(item -> {
                    item.set(COMPARESTATUS, FAIL);
                    item.set(UPDATESTATUS, UNDO);
                });
                SaveServiceHelper.save(verifyObjs);
            }
        } else {
            // Messages lacking orgId or pkIds are dropped without any record update.
            acker.discard(messageId);
        }
    }

    /**
     * 财务报表
     *
     * @param verifyData
     * @param card
     */
    public void compareDataForCwbb(List<DynamicObject> verifyData, DynamicObject card, String orgId) {
        logger.info("compareDataForCwbb orgid:{},datasize:{}", orgId, verifyData.size());
        // When the card's enable flag is "0", every record becomes diff/undo and no field is
        // compared.
        if ("0".equals(card.getString("enable"))) {
            for (DynamicObject obj : verifyData) {
                obj.set(COMPARESTATUS, DIFF);
                obj.set(UPDATESTATUS, UNDO);
            }
        } else {
            String declareperiod = card.getString("declareperiod");
            String submissionform = card.getString("submissionform");
            // setO holds the card's form codes, split from the comma-separated submissionform.
            Set<String> setO = Arrays.stream(submissionform.split(","))
                    .collect(Collectors.toSet());
            // These two maps translate a verification record's period code and form codes into the
            // codes the card uses.
            Map<String, String> taxcodeByVerifycode = CwbbPeriodEnum.getTaxcodeByVerifycode();
            Map<String, String> taxcodeByVerifycodeForm = CwbbFormEnum.getTaxcodeByVerifycode();
            for (DynamicObject obj : verifyData) {
                String ybabd = obj.getString("ybabd");
                String bsqj = obj.getString("bsqjdm");
                boolean diff = false;
                // The record's bsqjdm is translated to a card code and must equal declareperiod. A
                // code missing from the map yields null, which matches only a null declareperiod.
                if (Objects.equals(taxcodeByVerifycode.get(bsqj), declareperiod)) {
                    // 报送期相同，判断报送表单，存在差异报送表单直接视为差异
                    Set<String> setN = Arrays.stream(ybabd.split(","))
                            .map(item -> taxcodeByVerifycodeForm.getOrDefault(item, ""))
                            .collect(Collectors.toSet());
                    // The check runs in one direction only: a record is diff when the card lists a
                    // form the record lacks. Example: card A,B against record forms {A,B,C} gives
                    // an empty difference, so the record is same. Card A,B,C against record {A,B}
                    // leaves C, so the record is diff. Record form codes without a mapping become
                    // "" in setN.
                    if (Sets.difference(setO, setN).size() > 0) {
                        diff = true;
                    }
                } else {
                    diff = true;
                }
                if (diff) {
                    obj.set(COMPARESTATUS, DIFF);
                    obj.set(UPDATESTATUS, UNDO);
                } else {
                    obj.set(COMPARESTATUS, SAME);
                    obj.set(UPDATESTATUS, WITHOUT);
                }
            }
        }
    }


    /**
     * 增值税
     *
     * @param data
     * @param card
     */
    public void compareDataForZzs(List<DynamicObject> data, DynamicObject card, String orgId) {
        // Only the card's enable flag decides the result here: "0" makes every record diff/undo,
        // and any other value makes every record same/without.
        if ("0".equals(card.getString("enable"))) {
            for (DynamicObject obj : data) {
                obj.set(COMPARESTATUS, DIFF);
                obj.set(UPDATESTATUS, UNDO);
            }
        } else {
            for (DynamicObject obj : data) {
                obj.set(COMPARESTATUS, SAME);
                obj.set(UPDATESTATUS, WITHOUT);
            }
        }
    }


    /**
     * 消费税
     *
     * @param data
     * @param card
     */
    public void compareDataForXfs(List<DynamicObject> data, DynamicObject card, String orgId) {
        //设置默认数据
        TaxtypeCardHelper.setDataStatus(data, NODATA, WITHOUT);
        // Every record is preset to nodata/without. The branches below then assign a status to
        // each record. getTaxTypeEntity returns null only when the org has no card header.
        DynamicObjectCollection xfsEntity = this.getTaxTypeEntity(Long.valueOf(orgId), "xfsentity");
        logger.info("TaxtypeCardCompareConsumer compareDataForXfs start");
        // A disabled card and a missing card are handled alike: every record becomes diff/undo.
        if ("0".equals(card.getString("enable")) || xfsEntity == null) {
            logger.info("TaxtypeCardCompareConsumer compareDataForXfs default value");
            TaxtypeCardHelper.setDataStatus(data, DIFF, UNDO);
        } else {
            Set<String> keySet = new HashSet<>(16);
            if (CollectionUtils.isNotEmpty(xfsEntity)) {
                xfsEntity.stream().forEach(item -> {
                    // Each card key joins xfsperiod, the tax item rate name, the formatted start
                    // date and the formatted end date with "_". Keys go into a set, so duplicate
                    // card rows count once.
                    StringBuilder keyBuilder = new StringBuilder(item.getString("xfsperiod")).append("_");
                    keyBuilder.append(item.getString("xfstaxitemrate.name")).append("_")
                            .append(DateUtils.format(item.getDate("xfsstartdate"))).append("_")
                            .append(DateUtils.format(item.getDate("xfsenddate")));
                    //信息对比key：申报期限_税目名称_生效日期_失效日期
                    keySet.add(keyBuilder.toString());
                });
                logger.info("TaxtypeCardCompareConsumer compareDataForXfs keySet %s:", keySet);
            }
            for (DynamicObject obj : data) {
                // The record key uses the same four-part layout. Its taxlimit is first translated
                // by TaxLimitEnums.getDeadLineByTaxLimit so that it lines up with the card's
                // xfsperiod values.
                StringBuilder sjKeyBuilder = new StringBuilder(TaxLimitEnums.getDeadLineByTaxLimit(obj.getString("taxlimit"))).append("_");
                sjKeyBuilder.append(obj.getString("zspm.name")).append("_")
                        .append(DateUtils.format(obj.getDate("effectivedate"))).append("_")
                        .append(DateUtils.format(obj.getDate("expirydate")));
                // A record is same only when all four parts are equal as text. For example, a
                // record whose expirydate differs from the card row by one day produces a
                // different key and becomes diff/undo.
                if (keySet.contains(sjKeyBuilder.toString())) {
                    TaxtypeCardHelper.setSingleDataStatus(obj, SAME, WITHOUT);
                } else {
                    TaxtypeCardHelper.setSingleDataStatus(obj, DIFF, UNDO);
                }
            }
        }
    }


    /**
     * 企业所得税
     *
     * @param data
     * @param card
     */
    public void compareDataForQysds(List<DynamicObject> data, DynamicObject card, String orgId) {
        if ("0".equals(card.getString("enable"))) {
            for (DynamicObject obj : data) {
                obj.set(COMPARESTATUS, DIFF);
                obj.set(UPDATESTATUS, UNDO);
            }
        } else {
            // getTaxLimit turns the card's deadline code into month, season or single, and this is
            // compared with the record's taxlimit. An unrecognised deadline yields "", which
            // matches only records whose taxlimit is an empty string.
            String taxlimit = TaxtypeCardCompareConsumer.getTaxLimit(card.getString("deadline"));
            for (DynamicObject obj : data) {
                if (StringUtils.equals(taxlimit, obj.getString("taxlimit"))) {
                    obj.set(COMPARESTATUS, SAME);
                    obj.set(UPDATESTATUS, WITHOUT);
                } else {
                    obj.set(COMPARESTATUS, DIFF);
                    obj.set(UPDATESTATUS, UNDO);
                }
            }
        }
    }

    /**
     * 附加税费
     *
     * @param data
     * @param card
     */
    public void compareDataForFjsf(List<DynamicObject> data, DynamicObject card, String orgId) {
        if ("0".equals(card.getString("enable"))) {
            for (DynamicObject obj : data) {
                obj.set(COMPARESTATUS, DIFF);
                obj.set(UPDATESTATUS, UNDO);
            }
        } else {
            for (DynamicObject obj : data) {
                // Records branch on zsxm number "006", "019" or "020". A record with any other
                // number gets no status here and keeps the value it was loaded with.
                String zsxm = obj.getDynamicObject("zsxm").getString("number");
                if ("006".equals(obj.getDynamicObject("zsxm").getString("number"))) {
                    // For "006", a cswhjssenable value of "4" forces diff. Otherwise the card's
                    // orgplace must equal the place that FjsfPlaceMappingenum gives for the
                    // record's zspm number.
                    if ("4".equals(card.getString("cswhjssenable"))) {
                        obj.set(COMPARESTATUS, DIFF);
                        obj.set(UPDATESTATUS, UNDO);
                    } else {
                        // 按征收品目对应的属地与卡片属地比对
                        String orgplace = card.getString("orgplace");
                        String zspm = obj.getDynamicObject("zspm").getString("number");
                        if (StringUtils.equals(orgplace, FjsfPlaceMappingenum.getOrgplaceByzspm(zspm))) {
                            obj.set(COMPARESTATUS, SAME);
                            obj.set(UPDATESTATUS, WITHOUT);
                        } else {
                            obj.set(COMPARESTATUS, DIFF);
                            obj.set(UPDATESTATUS, UNDO);
                        }
                    }
                } else if ("019".equals(zsxm)) {
                    // For "019", a jyffjenable value of "5" on the card forces diff, and any other
                    // value gives same.
                    if ("5".equals(card.getString("jyffjenable"))) {
                        obj.set(COMPARESTATUS, DIFF);
                        obj.set(UPDATESTATUS, UNDO);
                    } else {
                        obj.set(COMPARESTATUS, SAME);
                        obj.set(UPDATESTATUS, WITHOUT);
                    }
                } else if ("020".equals(zsxm)) {
                    // For "020", a dfjyffjenable value of "6" forces diff, and any other value
                    // gives same.
                    if ("6".equals(card.getString("dfjyffjenable"))) {
                        obj.set(COMPARESTATUS, DIFF);
                        obj.set(UPDATESTATUS, UNDO);
                    } else {
                        obj.set(COMPARESTATUS, SAME);
                        obj.set(UPDATESTATUS, WITHOUT);
                    }
                }
            }
        }
    }

    /**
     * 印花税
     *
     * @param verifyData
     * @param taxMainCard
     * @param orgId
     */
    public void compareDataForYhs(List<DynamicObject> verifyData, DynamicObject taxMainCard, String orgId) {
        // A disabled card sends every record through setYHSVerifyDataDiffStatus, so records
        // declared per occurrence still become nodata instead of diff.
        if ("0".equals(taxMainCard.getString("enable"))) {
            for (DynamicObject obj : verifyData) {
                setYHSVerifyDataDiffStatus(obj);
            }
        } else {
            // The card's yhsentity rows are reloaded here by org. The lookup depends only on orgId
            // and does not use the taxMainCard argument.
            DynamicObjectCollection yhsCardEntity = this.getTaxTypeEntity(Long.valueOf(orgId), "yhsentity");
            if (yhsCardEntity != null && !yhsCardEntity.isEmpty()) {
                //税种卡片数据按税目分组
                Map<String, List<DynamicObject>> taxMainYhsZspmCollect = yhsCardEntity.stream().filter(item -> EmptyCheckUtils.isNotEmpty(item.getDynamicObject("taxrate")))
                        .collect(Collectors.groupingBy(item -> {
                            String zszmName = item.getDynamicObject("zszm") == null ? "" : item.getDynamicObject("zszm").getString("projectname");
                            return item.getDynamicObject("taxrate").getString("name") + "_" + zszmName;
                        }));
                //核定数据按征收品目分组
                Map<String, List<DynamicObject>> verifyZspmCollect = verifyData.stream()
                        .filter(item -> EmptyCheckUtils.isNotEmpty(item.getDynamicObject("zspm")))
                        .collect(Collectors.groupingBy(item -> {
                                    // The record-side name key is the zspm name plus "_" plus the
                                    // zszm text, with blank text becoming "". A record named X
                                    // without zszm gives "X_", which matches a card row with rate
                                    // name X and no zszm.
                                    String zszm = item.getString("zszm");
                                    return item.getDynamicObject("zspm").getString("name") + "_" + (StringUtils.isBlank(zszm) ? "" : zszm);
                                }
                        ));
                // 税种卡片数据按组合键分组
                Map<String, List<DynamicObject>> taxMainyhsCombineKeyMap = yhsCardEntity.stream().filter(item -> EmptyCheckUtils.isNotEmpty(item.getDynamicObject("taxrate"))).collect(Collectors.groupingBy(item -> String.format("%1$s_%2$s_%3$s_%4$s_%5$s_%6$s",
                        item.getDynamicObject("taxrate").getString("name"),
                        item.getString("period"),
                        DateUtils.format(item.getDate("effectivedate"), "yyyy-MM-dd"),
                        DateUtils.format(item.getDate("expirydate"), "yyyy-MM-dd"),
                        item.getString("declaretype"),
                        item.getDynamicObject("zszm") == null ? "" : item.getDynamicObject("zszm").getString("projectname")
                )));
                for (Map.Entry<String, List<DynamicObject>> verifyZspmMap : verifyZspmCollect.entrySet()) {
                    String zspmKey = verifyZspmMap.getKey();
                    if (taxMainYhsZspmCollect.containsKey(zspmKey)) {
                        // The detailed comparison runs only when exactly one card row and exactly
                        // one record share the name key. Any other count sends every record in the
                        // group through the diff helper.
                        if (taxMainYhsZspmCollect.get(zspmKey).size() == 1 && verifyZspmMap.getValue().size() == 1) {
                            // 核定数据按组合键分组
                            Map<String, List<DynamicObject>> verifyZspmCombineKeyMap = verifyZspmMap.getValue().stream().collect(Collectors.groupingBy(item -> String.format("%1$s_%2$s_%3$s_%4$s_%5$s_%6$s",
                                    item.getDynamicObject("zspm").getString("name"),
                                    item.getString("taxlimit"),
                                    DateUtils.format(item.getDate("effectivedate"), "yyyy-MM-dd"),
                                    DateUtils.format(item.getDate("expirydate"), "yyyy-MM-dd"),
                                    YHSDeclareTypeEnum.getYHSDelaretype(item.getString("taxlimit")),
                                    StringUtils.isBlank(item.getString("zszm")) ? "" : item.getString("zszm")
                            )));
                            // The group holds one record, so this map has one entry and the loop
                            // runs once.
                            for (Map.Entry<String, List<DynamicObject>> verifyZspmCombineKeyMapEntry : verifyZspmCombineKeyMap.entrySet()) {
                                String key = verifyZspmCombineKeyMapEntry.getKey();
                                if (taxMainyhsCombineKeyMap.containsKey(key)) {
                                    // 组合键一致，视为无差异
                                    verifyZspmCombineKeyMapEntry.getValue().stream().forEach(item -> {
                                        item.set(COMPARESTATUS, SAME);
                                        item.set(UPDATESTATUS, WITHOUT);
                                    });
                                } else {
                                    // 组合键不一致，按差异处理
                                    verifyZspmCombineKeyMapEntry.getValue().stream().forEach(item -> {
                                        setYHSVerifyDataDiffStatus(item);
                                    });
                                }
                            }
                        } else {
                            //同名数据不唯一，按差异处理
                            for (DynamicObject obj : verifyZspmMap.getValue()) {
                                setYHSVerifyDataDiffStatus(obj);
                            }
                        }
                    } else {
                        //税种卡片中缺少该税目，能在税率表中找到则按差异处理，找不到视为无数据
                        DynamicObject[] tcsdTaxrates = BusinessDataServiceHelper.load("tpo_tcsd_taxrate",
                                "id,entryentity,entryentity.subname,startdate,enddate",
                                new QFilter[]{new QFilter("startdate", "<=", new Date()).and(new QFilter("enddate", ">=", new Date()).or(QFilter.isNull("enddate")))});
                        // Entries are keyed by subname, and a later entry with the same subname
                        // overwrites an earlier one.
                        Map<String, DynamicObject> taxCategoryNameObjMap = new HashMap<>();
                        for (DynamicObject tcsdTaxrate : tcsdTaxrates) {
                            DynamicObjectCollection entryentity = tcsdTaxrate.getDynamicObjectCollection("entryentity");
                            if (CollectionUtils.isNotEmpty(entryentity)) {
                                for (DynamicObject obj : entryentity) {
                                    taxCategoryNameObjMap.put(obj.getString("subname"), obj);
                                }
                            }
                        }
                        // Only the text before the first "_" of the name key is looked up, which
                        // is the zspm name. A zspm name that itself contains "_" is therefore cut
                        // short before the lookup.
                        if (!taxCategoryNameObjMap.containsKey(zspmKey.split("_")[0])) {
                            for (DynamicObject obj : verifyZspmMap.getValue()) {
                                obj.set(COMPARESTATUS, NODATA);
                                obj.set(UPDATESTATUS, WITHOUT);
                            }
                        } else {
                            for (DynamicObject obj : verifyZspmMap.getValue()) {
                                setYHSVerifyDataDiffStatus(obj);
                            }
                        }
                    }
                }
            } else {
                // 税种卡片无印花税明细，均按差异处理
                for (DynamicObject obj : verifyData) {
                    setYHSVerifyDataDiffStatus(obj);
                }
            }
            // 未指定征收品目的核定数据视为无数据
            for (DynamicObject yhsVerifyData : verifyData) {
                if (EmptyCheckUtils.isEmpty(yhsVerifyData.getDynamicObject("zspm"))) {
                    yhsVerifyData.set(COMPARESTATUS, NODATA);
                    yhsVerifyData.set(UPDATESTATUS, WITHOUT);
                }
            }
        }
    }

    protected void setYHSVerifyDataDiffStatus(DynamicObject yhsVerifyData){
        // A record whose taxlimit maps to "acsb" in YHSDeclareTypeEnum becomes nodata/without.
        // Every other record becomes diff/undo. All diff outcomes in compareDataForYhs go through
        // this helper.
        if ("acsb".equals(YHSDeclareTypeEnum.getYHSDelaretype(yhsVerifyData.getString("taxlimit")))) {
            //按次申报视为无数据
            yhsVerifyData.set(COMPARESTATUS, NODATA);
            yhsVerifyData.set(UPDATESTATUS, WITHOUT);
        }else{
            yhsVerifyData.set(COMPARESTATUS, DIFF);
            yhsVerifyData.set(UPDATESTATUS, UNDO);
        }
    }

    /**
     * 其他税费
     *
     * @param data
     * @param card
     */
    public void compareDataForQtsf(List<DynamicObject> data, DynamicObject card, String orgId) {
        // A card enable flag of "0" makes every record diff/undo.
        if ("0".equals(card.getString("enable"))) {
            for (DynamicObject obj : data) {
                obj.set(COMPARESTATUS, DIFF);
                obj.set(UPDATESTATUS, UNDO);
            }
        } else {
            // Records without zspm are set to nodata first and are left out of the grouping below.
            // If the card has no qtsfentity rows, the final loop turns them into diff as well.
            for (DynamicObject obj : data) {
                if (obj.getDynamicObject("zspm") == null) {
                    obj.set(COMPARESTATUS, NODATA);
                    obj.set(UPDATESTATUS, WITHOUT);
                }
            }
            DynamicObjectCollection qtsfEntity = this.getTaxTypeEntity(Long.valueOf(orgId), "qtsfentity");
            if (qtsfEntity != null && qtsfEntity.size() > 0) {
                //税种卡片数据按征收品目分组
                Map<String, List<DynamicObject>> qtsfZspmCollect = qtsfEntity
                        .stream().filter(item -> EmptyCheckUtils.isNotEmpty(item.getDynamicObject("collectrate")))
                        .collect(Collectors.groupingBy(item -> item.getDynamicObject("collectrate").getString("id")));
                // 核定数据按征收品目分组
                Map<String, List<DynamicObject>> sjZsxmcollect = data.stream()
                        .filter(item -> EmptyCheckUtils.isNotEmpty(item.getDynamicObject("zspm")))
                        .collect(Collectors.
                                groupingBy(item -> TaxTypeAsZspmEnums.getZspmIdByDynamicObject(item)));
                //税种卡片数据按征收品目、申报期限、税率、生效日期、失效日期拼接分组
                Map<String, List<DynamicObject>> qtsfCollect = qtsfEntity.
                        stream().filter(item -> EmptyCheckUtils.isNotEmpty(item.getDynamicObject("collectrate")))
                        .collect(Collectors.groupingBy(item -> item.getDynamicObject("collectrate").getString("id") + "_" +
                                item.getString("taxperiod") + "_" + item.getString("amountrate") + "_" +
                                DateUtils.format(item.getDate("effectivestart"), "yyyy-MM-dd") + "_" +
                                DateUtils.format(item.getDate("effectiveend"), "yyyy-MM-dd")
                        ));
                for (Map.Entry<String, List<DynamicObject>> sjMap : sjZsxmcollect.entrySet()) {
                    String zspmKey = sjMap.getKey();
                    //征收品目一致
                    if (qtsfZspmCollect.containsKey(zspmKey)) {
                        // The detailed comparison runs only for an exact 1:1 pairing of card row
                        // and record under a collect id. The record's key translates taxlimit
                        // through VerificationDiffEnums.getTaxMainValueByZlValue before the keys
                        // are compared.
                        if (qtsfZspmCollect.get(zspmKey).size() == 1 && sjMap.getValue().size() == 1) {
                            //数据量1对1
                            Map<String, List<DynamicObject>> collect = sjMap.getValue().stream().collect(Collectors.groupingBy(item ->
                                    TaxTypeAsZspmEnums.getZspmIdByDynamicObject(item) + "_" +
                                            VerificationDiffEnums.getTaxMainValueByZlValue(item.getString("taxlimit")) + "_" + item.getString("taxrate")
                                            + "_" + DateUtils.format(item.getDate("effectivedate"), "yyyy-MM-dd") + "_" +
                                            DateUtils.format(item.getDate("expirydate"), "yyyy-MM-dd"))
                            );
                            //按组合键匹配
                            for (Map.Entry<String, List<DynamicObject>> sjTaxMap : collect.entrySet()) {
                                String key = sjTaxMap.getKey();
                                if (qtsfCollect.containsKey(key)) {
                                    //匹配同样的数据，认为是无差异
                                    sjTaxMap.getValue().stream().forEach(item -> {
                                        item.set(COMPARESTATUS, SAME);
                                        item.set(UPDATESTATUS, WITHOUT);
                                    });
                                } else {
                                    sjTaxMap.getValue().stream().forEach(item -> {
                                        item.set(COMPARESTATUS, DIFF);
                                        item.set(UPDATESTATUS, UNDO);
                                    });
                                }
                            }
                        } else {
                            //同一征收品目数据不唯一，视为差异
                            for (DynamicObject obj : sjMap.getValue()) {
                                obj.set(COMPARESTATUS, DIFF);
                                obj.set(UPDATESTATUS, UNDO);
                            }
                        }
                    } else {
                        //税种卡片中不存在该征收品目
                        for (DynamicObject obj : sjMap.getValue()) {
                            obj.set(COMPARESTATUS, DIFF);
                            obj.set(UPDATESTATUS, UNDO);
                        }
                    }
                }
            } else {
                for (DynamicObject obj : data) {
                    obj.set(COMPARESTATUS, DIFF);
                    obj.set(UPDATESTATUS, UNDO);
                }
            }
        }
    }

    /**
     * 获取组织的税种卡片，按税种分组
     *
     * @param orgid
     * @return
     */
    private static Map<String, List<DynamicObject>> getTaxTypeCard(Long orgid) {
        // The card is found by orgid together with the mainland taxation system. The first load
        // fetches only the id, and the full card is then loaded by that id.
        QFilter qFilter = new QFilter("orgid", "=", orgid).and(new QFilter("taxationsys", "=", TaxationSysEnum.CHAIN_MAINLAND.getId()));
        DynamicObject taxOrgMain = BusinessDataServiceHelper.loadSingle(TAX_MAIN, "id", new QFilter[]{qFilter});
        if (taxOrgMain != null) {
            DynamicObject taxMain = BusinessDataServiceHelper.loadSingle(taxOrgMain.getLong("id"), TAX_MAIN);
            DynamicObjectCollection categoryentryentity = taxMain.getDynamicObjectCollection("categoryentryentity");
            if (CollectionUtils.isNotEmpty(categoryentryentity)) {
                // The map is keyed by the entry's taxtype string. onMessage looks it up with the
                // type that VerificationTaxTypeEnums derives from each zsxm number.
                return categoryentryentity.stream().collect(Collectors.groupingBy(item -> item.getString("taxtype")));
            }
            // An empty category list returns null, the same as a missing card. Callers therefore
            // cannot tell the two cases apart.
            return null;
        }
        return null;
    }

    /**
     * 获取组织税种卡片中的指定分录
     *
     * @param orgid
     * @return
     */
    private static DynamicObjectCollection getTaxTypeEntity(Long orgid, String entityName) {
        // The card is located with the same org and taxation system lookup as getTaxTypeCard. It
        // returns the named entry collection, or null only when no card header exists.
        QFilter qFilter = new QFilter("orgid", "=", orgid).and(new QFilter("taxationsys", "=", TaxationSysEnum.CHAIN_MAINLAND.getId()));
        DynamicObject taxOrgMain = BusinessDataServiceHelper.loadSingle(TAX_MAIN, "id", new QFilter[]{qFilter});
        if (taxOrgMain != null) {
            DynamicObject taxMain = BusinessDataServiceHelper.loadSingle(taxOrgMain.getLong("id"), TAX_MAIN);
            return taxMain.getDynamicObjectCollection(entityName);
        }
        return null;
    }

    /**
     * 根据申报期限获取申报类型
     *
     * @param deadline
     * @return
     */
    public static String getTaxLimit(String deadline) {
        // Only the codes aysb, ajsb and acsb are recognised, giving month, season and single. Any
        // other value, null included, returns an empty string.
        if ("aysb".equals(deadline)) {
            return "month";
        } else if ("ajsb".equals(deadline)) {
            return "season";
        } else if ("acsb".equals(deadline)) {
            return "single";
        }
        return "";
    }
}
