/*
 * Customizes change-log field labels: every field keeps its inherited label except "orgid", which
 * gets a localized "organization name" string loaded from the resource bundle.
 */
package kd.taxc.tctb.business.orggroup;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.taxc.bdtaxr.business.changemodel.service.impl.BillLogService;

public class OrgGroupXBillLogService extends BillLogService {

	@Override
	protected String displayFieldAlias(DynamicObject obj, String entryName, String field) {
		String displayFieldAlias = super.displayFieldAlias(obj, entryName, field);
		if("orgid".equals(field)) {
			displayFieldAlias = ResManager.loadKDString("组织名称", "OrgGroupXBillLogService_0", "taxc-tctb-business");
		}
		return displayFieldAlias;
	}
	
}
