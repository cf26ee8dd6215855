/*
 * Describes the change bill's layout to the change-model framework. For each of four entry
 * entities it names the fields that hold the change type and the source id, keyed by the entity
 * name.
 */
package kd.taxc.tctb.business.orggroup;

import java.util.HashMap;
import java.util.Map;

import kd.taxc.bdtaxr.business.changemodel.service.IXBillChangeService;

public class OrgGroupXBillChangeService implements IXBillChangeService {

	@Override
	public Map<String, Map<String, String>> getXBillEntryAndOp() {
		Map<String, Map<String, String>> result = new HashMap<>(10);
		Map<String, String> entry = new HashMap<>(10);
		entry.put("entity", "orgrow");
		entry.put("changetype", "entrychangetype");
		entry.put("srcid", "entrysrcid");
		result.put(entry.get("entity"), entry);
	    entry = new HashMap<>(10);
		entry.put("entity", "entryentity");
		entry.put("changetype", "entrychangetype1");
		entry.put("srcid", "entrysrcid1");
		result.put(entry.get("entity"), entry);
		entry = new HashMap<>(10);
		entry.put("entity", "dimensionrow");
		entry.put("changetype", "entrychangetype2");
		entry.put("srcid", "entrysrcid2");
		result.put(entry.get("entity"), entry);
		entry = new HashMap<>(10);
		entry.put("entity", "xfsentryentity");
		entry.put("changetype", "xfsentrychangetype");
		entry.put("srcid", "xfsentrysrcid");
		result.put(entry.get("entity"), entry);
		// The "_bill" key maps the number and status roles to the bill's header fields, and
		// "_config" gives the log service as a fully qualified class name, so this string must be
		// updated if that class is renamed or moved.
		Map<String, String> bill = new HashMap<>(10);
		bill.put("number", "number");
		bill.put("status", "billstatus");
		result.put("_bill", bill);
		Map<String, String> config = new HashMap<>(10);
		config.put("logservice", "kd.taxc.tctb.business.orggroup.OrgGroupXBillLogService");
		result.put("_config", config);
		return result;
	}

}
