/*
 * Copies each tax organization's unified social code onto that organization's tax licenses where
 * the two differ. The public entry point takes a lock on the license lock key and runs the sync
 * inside it. The sync loads the organizations and builds a map from organization id to taxation
 * system id to code. It then walks the licenses of those organizations and saves, in one batch,
 * only the licenses whose code was changed.
 */
package kd.taxc.tctb.business.org;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;
import kd.taxc.tctb.business.taxclicense.TaxcLicenseDefineService;
import kd.taxc.tctb.business.taxclicense.TaxcLicenseService;

public class TaxcOrgSaveBusiness {
    private static Log logger = LogFactory.getLog(TaxcOrgSaveBusiness.class);

    public static void syncTaxLicenseWithLock(List<Long> ids) {
        // Holding the lock across the read, compare and save keeps other license work under the
        // same key from interleaving; the finally block releases the lock even if the sync throws.
        DLock lock = DLock.create(TaxcLicenseDefineService.LICENSE_LOCK_KEY);
        lock.lock();
        try {
            syncTaxLicense(ids);
        } finally {
            lock.unlock();
        }
    }

	private static void syncTaxLicense(List<Long> ids) {
        TaxResult<List<DynamicObject>> listTaxResult = TaxcOrgDataServiceHelper.queryTaxcOrgByIds(ids, null);
        List<DynamicObject> orgDyns = listTaxResult.getData();
        // When no organizations are found there is nothing to compare, so licenses are never
        // queried.
        if (orgDyns == null || orgDyns.size() == 0) {
            return ;
        }

        DynamicObject[] licenseObjs = TaxcLicenseService.queryTaxcLicenseByOrgIds(ids);
        List<DynamicObject> licenseNeedUpdateNsrsbhDyns = new ArrayList<>(10);

        Map<Long, Map<Long, String>> orgIdWithTaxsysInfo = new HashMap<>(8);

        for (DynamicObject orgDyn : orgDyns) {
            Long orgId = orgDyn.getLong("id");
            for (DynamicObject taxsysEntry : orgDyn.getDynamicObjectCollection("entryentity")) {
                // A later entry for the same taxation system overwrites an earlier one;
                // organizations with no entries get no map, so their licenses are skipped below.
                Map<Long, String> taxsysInfo = orgIdWithTaxsysInfo.computeIfAbsent(orgId, k -> new HashMap<>(8));
                taxsysInfo.put(taxsysEntry.getLong("entry_taxationsys.id"), taxsysEntry.getString("entry_unifiedsocialcode"));
            }
        }

        for (DynamicObject licenseDyn : licenseObjs) {
            Long orgId = licenseDyn.getLong("orgid.id");
            Long taxsysId = licenseDyn.getLong("taxsys.id");
            String unifiedsocialcode = licenseDyn.getString("unifiedsocialcode");

            Map<Long, String> taxsysInfo = orgIdWithTaxsysInfo.get(orgId);
            if (taxsysInfo == null){
                continue;
            }

            String orgNsrsbh = taxsysInfo.get(taxsysId);
            // Example: organization 1 with system 5 maps to "A" while its license holds "B", so
            // the license is set to "A" and queued; an empty or missing organization code leaves
            // the license untouched.
            if (StringUtils.isNotEmpty(orgNsrsbh) && !orgNsrsbh.equals(unifiedsocialcode)) {
                licenseDyn.set("unifiedsocialcode", orgNsrsbh);
                licenseNeedUpdateNsrsbhDyns.add(licenseDyn);
            }
        }

        if (licenseNeedUpdateNsrsbhDyns.size() != 0) {
            logger.info("TaxcOrgSaveBusiness.syncTaxLicense需要变更税号的许可记录：" + licenseNeedUpdateNsrsbhDyns.size());
            SaveServiceHelper.update(licenseNeedUpdateNsrsbhDyns.toArray(new DynamicObject[0]));
        }
    }

}
