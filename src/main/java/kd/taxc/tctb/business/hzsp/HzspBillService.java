/*
 * Finds approval bills of the form key passed in as hzspBillKey whose entry rows reference any of
 * the given business bill ids. It selects only each bill's id and the matching entry billid.
 */
package kd.taxc.tctb.business.hzsp;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @description 核准审批单服务类
 */
public class HzspBillService {

    /**
     * 业务单是否生成核准审批单
     *
     * @param billIds 业务单id
     * @param hzspBillKey 核准单name
     * @param hzspBillStatus
     */
    public DynamicObjectCollection queryBillIsCreateHzspBillByBillIdAndBillKey(List<String> billIds, String hzspBillKey, List<String> hzspBillStatus) {
        QFilter qfilter = new QFilter("entryentity.billid", "in",  billIds);
        // A null or empty status list applies no status filter, so bills in any status count.
        if (hzspBillStatus != null && hzspBillStatus.size() > 0) {
            qfilter.and("billstatus", "in", hzspBillStatus);
        }
        return QueryServiceHelper.query(hzspBillKey,"id,entryentity.billid", new QFilter[]{qfilter});
    }
}
