// Stand-in for the platform's org service model (kd.bos); not the platform itself.
package kd.bos.org.model;

import java.util.HashMap;
import java.util.Map;

/** An org to add or update: its id and the properties to write onto it. */
public class OrgParam {
    private long id;
    private Map<String, Object> propertyMap = new HashMap<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Map<String, Object> getPropertyMap() {
        return propertyMap;
    }

    public void setPropertyMap(Map<String, Object> propertyMap) {
        this.propertyMap = propertyMap;
    }
}
