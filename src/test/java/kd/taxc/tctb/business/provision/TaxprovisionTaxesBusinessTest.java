/*
 * Tests the provision-tax bill business over two plans and two declaration drafts that point at
 * them. Three bills are used, each naming a draft in entitynumber, and D-404 names no saved draft.
 * One test builds message infos from bills and checks what sendMessage delivers to the statistics
 * queue. The other checks how a tax plan is found: through the draft a bill's entitynumber names,
 * through a draft number directly, or through the plans on a bill's taxesentryentity rows.
 */
package kd.taxc.tctb.business.provision;

import static kd.taxc.tctb.business.OrmData.obj;
import static kd.taxc.tctb.business.OrmData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQBroker;
import kd.bos.orm.impl.Store;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.mq.ProvistonTaxesMessageInfo;

class TaxprovisionTaxesBusinessTest {
    /**
     * This is the only queue the sends are expected to reach.
     */
    private static final String QUEUE = "taxc.common.declare.statistics";
    private Fixture f;
    private DynamicObject tp;
    private DynamicObject tp2;
    private Long j1;
    private Long j2;
    private Long j3;

    @BeforeEach
    void data() {
        Store.clear();
        f = new Fixture();
        tp = f.plan("TP", ",2,", f.zzs, "2024-01-01", null);
        tp2 = f.plan("TP2", ",2,", f.zzs, "2024-01-01", null);
        save("tpo_declare_main_tsd", "billno", "D-001", "accrualplan", tp);
        save("tpo_declare_main_tsd", "billno", "D-002", "accrualplan", tp2);
        DynamicObject bill = obj("itp_proviston_taxes", "billno", "J1", "billstatus", "C", "entitynumber", "D-001",
                "taxorg", f.o1, "taxsystem", f.sys, "taxtype", f.zzs, "total", new BigDecimal("100"));
        // J1 gets an entry with no plan ahead of one with TP2, so getTaxplanByJtd must pass over
        // the empty entry. J1's draft D-001 points at TP instead.
        bill.getDynamicObjectCollection("taxesentryentity").addNew();
        bill.getDynamicObjectCollection("taxesentryentity").addNew().set("taxplan", tp2);
        SaveServiceHelper.save(new DynamicObject[]{bill});
        j1 = (Long) bill.getPkValue();
        // J2 has no entries, and J3's draft D-404 was never saved.
        j2 = (Long) save("itp_proviston_taxes", "billno", "J2", "entitynumber", "D-001").getPkValue();
        j3 = (Long) save("itp_proviston_taxes", "billno", "J3", "entitynumber", "D-404").getPkValue();
    }

    @Test
    void messageOfTheBillsIsSent() {
        assertEquals(2, TaxprovisionTaxesBusiness.queryProvisionTaxesByIds(new Object[]{j1, j2}).length);
        ProvistonTaxesMessageInfo info = TaxprovisionTaxesBusiness.buildMessageInfo(new Object[]{j1}).getMessageInfos().get(0);
        assertEquals(List.of("J1", "C", f.o1.getPkValue(), f.zzs.getPkValue(), "D-001"),
                List.of(info.getBillno(), info.getBillstatus(), info.getTaxorg(), info.getTaxtype(), info.getEntitynumber()));
        // accountorg is expected to be null because J1 never sets one.
        assertNull(info.getAccountorg());

        int before = MQBroker.deliveries().size();
        TaxprovisionTaxesBusiness.sendMessage(new Object[]{j1, j2}, "audit");
        // An unknown id is expected to send nothing, so the two calls leave a single delivery.
        TaxprovisionTaxesBusiness.sendMessage(new Object[]{-1L}, "audit");
        // Only deliveries made after 'before' are checked, so messages already in the broker do
        // not count.
        List<MQBroker.Delivery> sent = MQBroker.deliveries().subList(before, MQBroker.deliveries().size());
        assertEquals(List.of(QUEUE), sent.stream().map(MQBroker.Delivery::getQueue).toList());
        JSONObject message = JSON.parseObject((String) sent.get(0).getMessage());
        assertEquals("SJJT", message.getString("topic"));
        assertEquals("audit", message.getString("event"));
        assertEquals(2, message.getJSONArray("messageInfos").size());
        // compareTo is used rather than equals, so 100 and 100.00 match whatever scale the JSON
        // gives back.
        assertEquals(0, new BigDecimal("100").compareTo(message.getJSONArray("messageInfos").getJSONObject(0).getBigDecimal("total")));
    }

    @Test
    void taxPlansOfBillsAndDrafts() {
        Map<Long, Long> expected = new HashMap<>();
        // J1 and J2 both name D-001, whose accrual plan is TP. J1's own entry plan TP2 plays no
        // part here, and J3 maps to null.
        expected.put(j1, (Long) tp.getPkValue());
        expected.put(j2, (Long) tp.getPkValue());
        expected.put(j3, null);
        assertEquals(expected, TaxprovisionTaxesBusiness.getJtdTaxplan(List.of(j1, j2, j3)));
        // Unknown draft numbers are left out of the map, and an empty list gives an empty map.
        assertEquals(Map.of("D-001", tp.getPkValue(), "D-002", tp2.getPkValue()),
                TaxprovisionTaxesBusiness.getDraftTaxplan(List.of("D-001", "D-002", "D-404")));
        assertTrue(TaxprovisionTaxesBusiness.getDraftTaxplan(List.of()).isEmpty());

        // the first entry without a plan is passed over
        assertEquals("TP2", TaxprovisionTaxesBusiness.getTaxplanByJtd(j1).getString("number"));
        // J2 has no entries, and a null id is also expected to give null.
        assertNull(TaxprovisionTaxesBusiness.getTaxplanByJtd(j2));
        assertNull(TaxprovisionTaxesBusiness.getTaxplanByJtd(null));
    }
}
