/*
 * Fetches org-map records through OrgMapDao with a fixed field list and "number desc" as the order
 * argument, returning them as an array or as a map keyed by each record's number string.
 */
package kd.taxc.tctb.business.orgmap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;

public class OrgMapBusiness {

    public static DynamicObject[] queryOrgMapByIds(List<Long> ids) {
        return OrgMapDao.queryOrgMapByIds(ids, "id,number,name,mapobjectnew", "number desc");
    }

    public static Map<Object, DynamicObject> getOrgMap() {
        Map<Object, DynamicObject> groupMap = new HashMap<>();
        DynamicObject[] groupColl = queryOrgMapByIds(null);
        Stream.of(groupColl).forEach(v -> {
            // When two records share a number, the later put replaces the earlier one in the map.
            groupMap.put(v.getString("number"), v);
        });
        return groupMap;
    }
}
