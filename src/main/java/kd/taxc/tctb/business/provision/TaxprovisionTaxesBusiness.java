/*
 * Loads provision tax bills, turns them into queue messages, and maps bills to tax plans.
 * sendMessage builds the message through buildMessageInfo, which loads bills by id through
 * queryProvisionTaxesByIds, and it posts JSON only when at least one bill was found. getJtdTaxplan
 * resolves bill id to draft bill number to tax plan id with two DAO lookups. getTaxplanByJtd loads
 * a single bill and returns the first tax plan that its tax entries reference and that can be
 * loaded.
 */
package kd.taxc.tctb.business.provision;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.mq.ProvistonTaxesMessage;
import kd.taxc.bdtaxr.common.mq.ProvistonTaxesMessageInfo;
import kd.taxc.common.json.JsonUtil;
import kd.taxc.mq.MQSender;
import kd.taxc.tctb.business.provision.dao.TaxProvisionTaxesDao;

public class TaxprovisionTaxesBusiness {

    public static DynamicObject[] queryProvisionTaxesByIds(Object[] ids) {
        // Bills are matched with an "in" filter on the given ids; fields read later, such as
        // taxesentryentity.taxplan in getTaxplanByJtd, must appear in this property list.
        return BusinessDataServiceHelper.load("itp_proviston_taxes",
                "id,billno,billstatus,creator,modifier,auditor,auditdate,modifytime,createtime,entryentity,taxesentryentity,"
                        + "taxesentryentity.flexbizdims,"
                        + "taxesentryentity.taxitem,"
                        + "taxesentryentity.jtsj,"
                        + "taxesentryentity.taxplan,"
                        + "taxorg,"
                        + "accountorg,"
                        + "taxsystem,"
                        + "taxtype,"
                        + "provistonitem,"
                        + "startdate,"
                        + "enddate,"
                        + "entrydate,"
                        + "coins,"
                        + "total,"
                        + "isvoucher,"
                        + "entitytype,"
                        + "entitynumber,"
                        + "voucherno,"
                        + "accountsettype,"
                        + "sourcedrafttype,"
                        + "extend,"
                        + "entryentity.seq,"
                        + "taxarea", new QFilter[]{new QFilter("id", "in", ids)});
    }

    public static ProvistonTaxesMessage buildMessageInfo(Object[] selectedIds) {
        DynamicObject[] objects = queryProvisionTaxesByIds(selectedIds);
        ProvistonTaxesMessage provistonTaxesMessage = new ProvistonTaxesMessage();
        // When no bill is found, the message is returned without message infos, and sendMessage
        // then sends nothing.
        if (objects != null && objects.length > 0) {
            List<ProvistonTaxesMessageInfo> messageInfos = new ArrayList<>(objects.length);
            Arrays.stream(objects).forEach(taxes -> {
                ProvistonTaxesMessageInfo messageInfo = new ProvistonTaxesMessageInfo();
                messageInfo.setId(taxes.getLong("id"));
                messageInfo.setBillno(taxes.getString("billno"));
                messageInfo.setBillstatus(taxes.getString("billstatus"));
                // Each referenced base-data object is null-checked before its id is read, so a
                // bill without, for example, a tax organization leaves that field unset instead of
                // failing.
                if (taxes.getDynamicObject("taxorg") != null) {
                    messageInfo.setTaxorg(taxes.getDynamicObject("taxorg").getLong("id"));
                }
                if (taxes.getDynamicObject("accountorg") != null) {
                    messageInfo.setAccountorg(taxes.getDynamicObject("accountorg").getLong("id"));
                }
                if (taxes.getDynamicObject("taxsystem") != null) {
                    messageInfo.setTaxsystem(taxes.getDynamicObject("taxsystem").getLong("id"));
                }
                if (taxes.getDynamicObject("taxtype") != null) {
                    messageInfo.setTaxtype(taxes.getDynamicObject("taxtype").getLong("id"));
                }
                if (taxes.getDynamicObject("provistonitem") != null) {
                    messageInfo.setProvistonitem(taxes.getDynamicObject("provistonitem").getLong("id"));
                }
                messageInfo.setStartdate(taxes.getDate("startdate"));
                messageInfo.setEnddate(taxes.getDate("enddate"));
                messageInfo.setEntrydate(taxes.getDate("entrydate"));
                if (taxes.getDynamicObject("coins") != null) {
                    messageInfo.setCoins(taxes.getDynamicObject("coins").getLong("id"));
                }
                messageInfo.setTotal(taxes.getBigDecimal("total"));
                messageInfo.setIsvoucher(taxes.getString("isvoucher"));
                messageInfo.setEntitytype(taxes.getString("entitytype"));
                messageInfo.setEntitynumber(taxes.getString("entitynumber"));
                messageInfo.setVoucherno(taxes.getString("voucherno"));
                messageInfo.setAccountsettype(taxes.getString("accountsettype"));
                messageInfo.setSourcedrafttype(taxes.getString("sourcedrafttype"));
                if (taxes.getDynamicObject("taxarea") != null) {
                    messageInfo.setTaxarea(taxes.getDynamicObject("taxarea").getLong("id"));
                }
                messageInfos.add(messageInfo);
            });
            provistonTaxesMessage.setMessageInfos(messageInfos);
        }
        return provistonTaxesMessage;
    }

    public static void sendMessage(Object[] ids, String key) {
        ProvistonTaxesMessage provistonTaxesMessage = TaxprovisionTaxesBusiness.buildMessageInfo(ids);
        // Topic "SJJT" and the caller's event key are set before the message is serialized to JSON
        // and sent to the "taxc.common.declare.statistics" queue.
        if (provistonTaxesMessage != null && !CollectionUtils.isEmpty(provistonTaxesMessage.getMessageInfos())) {
            provistonTaxesMessage.setTopic("SJJT");
            provistonTaxesMessage.setEvent(key);
            MQSender.send("taxc.common.declare.statistics", JsonUtil.toJson(provistonTaxesMessage));
        }
    }

    public static Map<Long, Long> getJtdTaxplan(List<Long> jtdIds)
    {
        //计提单，初稿编码，计税方案
        Map<Long,String> jtdDraftNoMap= jtdIds.isEmpty() ? new HashMap<>(0) : TaxProvisionTaxesDao.getDraftBillno(jtdIds);

        List<String> draftBillnoList=new ArrayList<>(10);
        // Draft numbers are copied as they are, so a number shared by two bills appears twice in
        // the lookup list.
        draftBillnoList.addAll(jtdDraftNoMap.values());

        Map<String,Long> draftTaxPlanIdMap= getDraftTaxplan(draftBillnoList);

        Map<Long, Long> jtdTaxplanIdMap = new HashMap<>(8);
        for (Map.Entry<Long, String> entry : jtdDraftNoMap.entrySet()) {
            Long jtdId = entry.getKey();
            String draftNo = entry.getValue();
            // A draft number with no tax plan gives null, and the bill is still put into the map
            // with that null value, so every bill found by the first lookup is a key.
            Long taxplanId = draftTaxPlanIdMap.get(draftNo);

            jtdTaxplanIdMap.put(jtdId,taxplanId);
        }

        return jtdTaxplanIdMap;
    }

    public static Map<String,Long> getDraftTaxplan(List<String> draftBillNos)
    {
        // An empty list returns an empty map without a DAO call, which also covers getJtdTaxplan
        // when no bill had a draft number.
        if(draftBillNos.size()==0)
        {
            return new HashMap<>(0);
        }
        return TaxProvisionTaxesDao.getDraftTaxPlanId(draftBillNos);
    }

    public static DynamicObject getTaxplanByJtd(Long jtdId)
    {
        // A null id returns null before any query runs.
        if(jtdId==null)
        {
            return null;
        }
        DynamicObject[] jtdDyns = TaxprovisionTaxesBusiness.queryProvisionTaxesByIds(new Long[] { jtdId });
        if(jtdDyns!=null&&jtdDyns.length>0)
        {
            DynamicObject jtd = jtdDyns[0];
            DynamicObjectCollection entrys = jtd.getDynamicObjectCollection("taxesentryentity");
            if(entrys!=null &&entrys.size()>0)
            {
                for(DynamicObject jtdEntry : entrys)
                {
                    //获取计提单分录中的计税方案，取到第一个即返回
                    if(!jtdEntry.containsProperty("taxplan")) {
                        continue;
                    }
                    Long jsfaId = jtdEntry.getLong("taxplan.id");
                    // A missing or zero plan id skips the entry; if the plan lookup finds nothing,
                    // the loop moves on to the next entry instead of returning.
                    if(jsfaId==null||jsfaId==0) {
                        continue;
                    }
                    DynamicObject[] jsfaDyns = ProvisionPlanBusiness.queryPlanByIds(Collections.singletonList(jsfaId));
                    if(jsfaDyns!=null&&jsfaDyns.length>0)
                    {
                        return jsfaDyns[0];

                    }
                }
            }
        }
        // Reached when the bill is not found, has no tax entries, or no entry gives a plan that
        // could be loaded.
        return null;
    }
}
