/*
 * Reads from the metadata database the numbers of all forms whose inherit path equals the id of
 * one of two named template forms.
 */
package kd.taxc.tctb.business.writeoff.dao;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ExceptionUtils;

public class WfRecordBillDao {
    private static final Log LOGGER = LogFactory.getLog(WfRecordBillDao.class);
    private static final String algoKey = WfRecordBillDao.class.getName();

    // 核销表单
    private static final String WFBILL_SELECT = "select a.fnumber from t_meta_formdesign a where a.finheritpath in (select b.fid from t_meta_formdesign b where b.fnumber in ('bdtaxr_wfrecordtpl_lr','bdtaxr_wfrecordtpl_ud'))";

    public static List<String> getWriteOffRecordBills() {
        List<String> list = new ArrayList<>(16);
        try {
            final DataSet ds =
                    DB.queryDataSet(
                            algoKey, DBRoute.meta, WFBILL_SELECT);
            // The DataSet is closed in finally, so it is released even if reading a row throws.
            try {
                while (ds.hasNext()) {
                    final String billType = ds.next().getString("fnumber");
                    list.add(billType);
                }
            } finally {
                if (ds != null)
                    ds.close();
            }
        } catch (Exception ex) {
            // Any failure is logged and swallowed, so callers get whatever rows were read before
            // the error, possibly an empty list, and never an exception.
            LOGGER.error(ExceptionUtils.getExceptionStackTraceMessage(ex));
        }
        return list;
    }

}
