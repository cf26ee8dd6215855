/*
 * Wraps the bill-type, rule and bill services and turns their loaded records into form numbers, id
 * lists or lookup maps. Bill-type calls read a link record and return its business or approval
 * form number or its key. Rule calls collect the primary keys of enabled rules or of share plans.
 * queryBillIsCreateHzspBillByBillIdAndBillKey reports which business bills already have approval
 * bills. specifiedSharing appends rules to share plans and saves them. The three service fields
 * are built with each instance and hold no state.
 */
package kd.taxc.tctb.business.hzsp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class HzspBusiness {

    HzspBillTypeService hzspBillTypeService = new HzspBillTypeService();
    HzspRuleService hzspRuleService = new HzspRuleService();
    HzspBillService hzspBillService = new HzspBillService();

    /**
     * 根据业务单据id，查询核准审批单标识
     *
     * @param id
     * @return
     */
    public String queryHzspBillTypeById(Long id) {
        DynamicObject dy = hzspBillTypeService.queryHzspBillTypeById(id);
        // The id is the key of a tctb_hzsp_bill_type link record, and the result is the number of
        // its hzspbillname reference.
        return dy.getDynamicObject("hzspbillname").getString("number");
    }

    /**
     * 根据业务单据id，查询业务单标识
     *
     * @param id
     * @return
     */
    public String queryBizBillTypeById(Long id) {
        DynamicObject dy = hzspBillTypeService.queryHzspBillTypeById(id);
        // Reads the same link record as queryHzspBillTypeById, but returns the billname
        // reference's number.
        return dy.getDynamicObject("billname").getString("number");
    }

    /**
     * Returns the whole link record for callers that need several of its fields.
     */
    public DynamicObject queryBizBillObjectTypeById(Long id){
        return hzspBillTypeService.queryHzspBillTypeById(id);
    }

    /**
     * 根据业务单据标识，查询核准单据id
     *
     * @param billnum
     * @return
     */
    public List<Long> queryHzspBillByBizKey(String billnum) {
        // The list always holds one element: the key of the link record whose business form number
        // matches, cast to Long.
        Object value = hzspBillTypeService.queryHzspBillTypeByBillnum(billnum).getPkValue();
        List<Long> result = new ArrayList<>();
        result.add((Long) value);
        return result;
    }

    /**
     * 根据核准单据标识，查询业务单据id
     *
     * @param hzspnum
     * @return
     */
    public List<Long> queryBizBillByHzspKey(String hzspnum) {
        // Mirrors queryHzspBillByHzspKey but matches on the approval form number. It returns the
        // link record's key.
        Object value = hzspBillTypeService.queryBizBillByHzspKey(hzspnum).getPkValue();
        List<Long> result = new ArrayList<>();
        result.add((Long) value);
        return result;
    }

    /**
     * 核准责任分摊表查询
     *
     * @param ids
     * @return
     */
    public DynamicObject[] queryHzspRuleSharePlanByIds(List<Long> ids) {

        return hzspRuleService.queryHzspRuleSharePlanByIds(ids);
    }

    /**
     * 根据跨组织核准规则分摊表Id查询核准规则分摊表
     *
     * @param id
     * @return
     */
    public DynamicObject queryHzspRuleSharePlanById(Long id) {
        List<Long> ids = new ArrayList<>();
        ids.add(id);
        DynamicObject[] doc = queryHzspRuleSharePlanByIds(ids);
        // A null or empty array becomes null. Otherwise the first plan loaded for the single id is
        // returned.
        return (doc == null || doc.length == 0) ? null : doc[0];
    }

    /**
     * 跨组织核准单规则查询
     *
     * @param hzspBillTypeId 核准单id
     * @return
     */
    public List<Long> queryHzspRuleByHzspBillType(Long hzspBillTypeId) {
        // Only rules of this approval bill type with enable set to "1" are loaded. Their keys keep
        // the loaded order.
        DynamicObject[] doc = hzspRuleService.queryHzspRuleByBillType(hzspBillTypeId);
        List<Long> ids = new ArrayList<>(16);
        for (DynamicObject d : doc) {
            ids.add((Long) d.getPkValue());
        }
        return ids;
    }


    /**
     * 根据跨组织核准规则Id查询跨组织核准规则分摊表
     *
     * @param ruleids
     * @return
     */
    public List<Long> queryShareHzspRuleOrgByRuleId(List<Long> ruleids) {
        // A null or empty ruleids list makes the service load every share plan, so every plan key
        // is returned.
        DynamicObject[] doc = hzspRuleService.queryShareHzspRuleOrgByRuleId(ruleids);
        List<Long> ids = new ArrayList<>(16);
        for (DynamicObject d : doc) {
            ids.add((Long) d.getPkValue());
        }
        return ids;
    }

    /**
     * 业务单是否生成核准审批单
     * @param billIds
     * @param hzspBillKey
     * @param hzspBillStatus
     * @return
     */
    public Map<Long, Boolean> queryBillIsCreateHzspBillByBillIdAndBillKey(List<Long> billIds, String hzspBillKey, List<String> hzspBillStatus){
        // Each requested id starts as false. The string forms feed the entryentity.billid filter,
        // whose values are read back as strings and parsed.
        List<String> ids = new LinkedList<>();
        Map<Long, Boolean> map = new HashMap<>(16);
        for (Long bill : billIds) {
            map.put(bill,false);
            ids.add(bill.toString());
        }
        DynamicObjectCollection result = hzspBillService.queryBillIsCreateHzspBillByBillIdAndBillKey(ids,hzspBillKey,hzspBillStatus);
        for (DynamicObject row : result) {
            // Example: ids [101, 102] and one approval bill whose entry billid is "101" give
            // {101=true, 102=false}.
            map.put(Long.parseLong(row.getString("entryentity.billid")),true);
        }
        return map;
    }

    /**
     * 指定责任分摊
     * @param sharePlanIds 责任分摊id
     * @param ids 核准规则id
     * @return
     */
    public OperationResult specifiedSharing(List<Long> sharePlanIds,List<Long> ids) {
        // A null or empty sharePlanIds list loads every share plan, and the rules are then added
        // to all of them.
        DynamicObject[] sharePlans = hzspRuleService.queryHzspRuleSharePlanByIds(sharePlanIds);
        DynamicObject[] rules = hzspRuleService.queryHzspRuleByIds(ids);
        //保存核准规则，分摊表
        Stream.of(sharePlans).forEach(sharePlan -> {
            DynamicObjectCollection ruleCollection = sharePlan.getDynamicObjectCollection("ruleentity");
            Stream.of(rules).forEach(o -> {
                DynamicObject dynamicObject = ruleCollection.addNew();
                // The seq is the new row's index after addNew. A plan with 2 rows gets seq 2 for
                // the first added rule and 3 for the next.
                dynamicObject.set("seq", ruleCollection.size() - 1);
                dynamicObject.set("rule", o);
            });
        });
        // All plans go to one save operation. Its OperationResult is returned as is, and callers
        // check it for success.
        return OperationServiceHelper.executeOperate("save", "tctb_hzsp_rule_shareplan", sharePlans,
                OperateOption.create());
    }
}
