/*
 * Thin pass-through that returns the DAO's list of write-off record bill form numbers unchanged.
 */
package kd.taxc.tctb.business.writeoff;

import java.util.List;

import kd.taxc.tctb.business.writeoff.dao.WfRecordBillDao;

/**
 * 业务层
 *
 */
public class WfRecordBillBusiness {
    public static List<String> getWriteOffRecordBills() {
        return WfRecordBillDao.getWriteOffRecordBills();
    }
}
