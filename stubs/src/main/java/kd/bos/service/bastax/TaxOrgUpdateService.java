// Stand-in for the bastax app's tax-org service, reached through the platform's dispatch; not that app itself.
package kd.bos.service.bastax;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Updates tax orgs (bastax_taxorg). */
public class TaxOrgUpdateService {

    /** Writes the licence status onto each of the tax orgs. */
    public void updateLicenceStatus(List<Long> orgIds, String status) {
        DynamicObject[] orgs = BusinessDataServiceHelper.load("bastax_taxorg", "id,licensestatus",
                new QFilter[]{new QFilter("id", "in", orgIds)});
        for (DynamicObject org : orgs) {
            org.set("licensestatus", status);
        }
        SaveServiceHelper.update(orgs);
    }
}
