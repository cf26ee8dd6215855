package kd.taxc.tctb.business.mq.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.common.json.JsonUtil;
import kd.taxc.mq.MQSender;

/**
 * Tax type card service of the tax module, called through the platform's service dispatch.
 */
public class TaxtypeCardService {

    /** The queue of TaxtypeCardConvertConsumer, as named in /tctb/mqbizconfig.xml. */
    private static final String CONVERT_QUEUE = "tctb_taxtypecard_convert";

    /**
     * Sends the verification records of the ids (a JSON array) on to the convert consumer, one
     * message {orgId, pkIds} for each organisation.
     */
    public void convert(String idsJson) {
        List<Object> ids = JsonUtil.fromJson(idsJson, List.class);
        Map<String, List<Long>> orgIds = QueryServiceHelper.query("tctb_taxtype_verify", "id,org",
                new QFilter[]{new QFilter("id", "in", ids)}).stream().collect(Collectors.groupingBy(
                row -> row.getString("org"), LinkedHashMap::new, Collectors.mapping(row -> row.getLong("id"), Collectors.toList())));
        for (Map.Entry<String, List<Long>> entry : orgIds.entrySet()) {
            Map<String, Object> message = new HashMap<>(4);
            message.put("orgId", entry.getKey());
            message.put("pkIds", entry.getValue());
            MQSender.send(CONVERT_QUEUE, JsonUtil.toJson(message));
        }
    }
}
