// Stand-in for the platform's org service (kd.bos); not the platform itself.
package kd.bos.org.api;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Adds or updates orgs (bos_org). */
public interface IOrgService {

    /** Writes each param's properties onto the org of its id; an unknown id is passed over. */
    default void addOrUpdate(List<OrgParam> params) {
        for (OrgParam param : params) {
            DynamicObject org = BusinessDataServiceHelper.loadSingle(param.getId(), "bos_org");
            if (org == null) {
                continue;
            }
            for (java.util.Map.Entry<String, Object> property : param.getPropertyMap().entrySet()) {
                org.set(property.getKey(), property.getValue());
            }
            SaveServiceHelper.save(new DynamicObject[]{org});
        }
    }
}
