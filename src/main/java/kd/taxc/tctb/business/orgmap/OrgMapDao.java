/*
 * Loads org map groups (tctb_orgmap) by id through the platform's business data service, with the
 * fields and order the caller chooses.
 */
package kd.taxc.tctb.business.orgmap;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OrgMapDao {

    private static final String TCTB_ORGMAP = "tctb_orgmap";

    /**
     * Null ids load every org map group.
     */
    public static DynamicObject[] queryOrgMapByIds(List<Long> ids, String selectFields, String orderBy) {
        // Only a null list skips the filter; a non-null list, even an empty one, builds an "in"
        // filter on id.
        QFilter qFilter = ids == null ? null : new QFilter("id", "in", ids);
        return BusinessDataServiceHelper.load(TCTB_ORGMAP, selectFields, qFilter == null ? null : qFilter.toArray(), orderBy);
    }
}
