/*
 * Looks up the primary keys of enabled write-off record configuration rows that link a given
 * record bill to a given source write-off bill.
 */
package kd.taxc.tctb.business.writeoff;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class WfTypeBusiness {
	private static final String TCTB_WFRECORD_CONF = "tctb_wfrecord_conf";

	private static final String TARGETOBJ = "targetobj";

	private static final String SOURCEBILL = "sourcebill";

	private static final String ENABLE = "enable";

	public WfTypeBusiness() {
	}

	public static List<Object> getRecordConfIds(Object recordBillId, Object wfBillId) {
		// If either id is null, this returns an empty mutable list instead of running a query with
		// a null condition.
		if (recordBillId == null || wfBillId == null) {
			return new ArrayList<>(10);
		}
		QFilter qFilter = new QFilter(TARGETOBJ, "=", recordBillId);
		qFilter.and(SOURCEBILL, "=", wfBillId);
		qFilter.and(ENABLE, "=", "1");
		return QueryServiceHelper.queryPrimaryKeys(TCTB_WFRECORD_CONF, qFilter.toArray(), null, -1);
	}
}
