package kd.taxc.common.util;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.QueryServiceHelper;

public class TreeUtils {

    /**
     * Every organisation (bos_org), one row each with id, number and name.
     */
    public static DynamicObjectCollection getOrgLists() {
        return QueryServiceHelper.query("bos_org", "id,number,name", null, "number");
    }
}
