// Stand-in for the platform's data-entity serializer (kd.bos); not the platform itself.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.metadata.domainmodel.DomainModelBinder;

/**
 * Writes beans to maps of their properties, the class named under "_Type_", and reads such maps
 * back into the registered types (named by class, see OrmUtils.getDataEntityType).
 */
public class DcJsonSerializer {
    private static final String TYPE = "_Type_";
    private final List<IDataEntityType> types = new ArrayList<>();

    public DcJsonSerializer(List<IDataEntityType> types) {
        this.types.addAll(types);
    }

    public DcJsonSerializer(DomainModelBinder binder) {
    }

    public Map<String, Object> serializeToMap(Object value, Object option) {
        Map<String, Object> map = JSON.parseObject(JSON.toJSONString(value));
        map.put(TYPE, value.getClass().getSimpleName());
        return map;
    }

    public Object deserializeFromMap(Map<String, Object> map, Object option) {
        try {
            Class<?> type = Class.forName(types.get(0).getName());
            for (IDataEntityType t : types) {
                if (t.getName().endsWith("." + map.get(TYPE))) {
                    type = Class.forName(t.getName());
                }
            }
            return JSON.parseObject(JSON.toJSONString(map), type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
