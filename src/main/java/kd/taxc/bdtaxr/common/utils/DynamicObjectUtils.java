package kd.taxc.bdtaxr.common.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Comparisons of the fields of two objects, and objects read back from JSON. Multi-select fields
 * hold their values between commas, e.g. ",1,2,".
 */
public class DynamicObjectUtils {

    /**
     * Whether the multi-select field of the two objects has a value in common.
     */
    public static boolean coverMultiSelectFiled(DynamicObject dyn1, DynamicObject dyn2, String field) {
        return !Collections.disjoint(multiSelect(dyn1, field), multiSelect(dyn2, field));
    }

    /**
     * Whether the multi-select field of the two objects holds the same values, in any order.
     */
    public static boolean matchMultiSelectFiled(DynamicObject dyn1, DynamicObject dyn2, String field) {
        return multiSelect(dyn1, field).equals(multiSelect(dyn2, field));
    }

    /**
     * Whether the field of the two objects is equal; references are equal by id.
     */
    public static boolean matchFiled(DynamicObject dyn1, DynamicObject dyn2, String field) {
        return Objects.equals(value(dyn1, field), value(dyn2, field));
    }

    /**
     * Whether the property (a path such as "taxsystem.id") differs between the two objects, its
     * values compared as the given class (Long or String); a missing object has no values.
     */
    public static boolean matchFieldProperty(DynamicObject dyn1, DynamicObject dyn2, String prop, Class clazz) {
        return !Objects.equals(as(value(dyn1, prop), clazz), as(value(dyn2, prop), clazz));
    }

    /**
     * An object of the entity from the JSON of its fields: entries as arrays of rows, references as
     * ids or as objects with their id.
     */
    public static DynamicObject deSerializerFromString(String json, String entityName) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entityName);
        fill(obj, JSON.parseObject(json));
        return obj;
    }

    private static void fill(DynamicObject obj, JSONObject json) {
        for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
            Object v = json.get(p.getName());
            if (v == null) {
                continue;
            }
            if (DynamicObjectCollection.class.equals(p.getPropertyType())) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(p.getName());
                for (Object row : (JSONArray) v) {
                    fill(rows.addNew(), (JSONObject) row);
                }
            } else if (DynamicObject.class.equals(p.getPropertyType()) && v instanceof Map) {
                obj.set(p.getName(), ((Map<?, ?>) v).get("id"));
            } else {
                obj.set(p.getName(), v);
            }
        }
    }

    private static Set<String> multiSelect(DynamicObject dyn, String field) {
        String v = dyn.getString(field);
        return v == null ? Collections.emptySet()
                : Arrays.stream(v.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
    }

    private static Object value(DynamicObject dyn, String prop) {
        Object v = dyn == null ? null : dyn.get(prop);
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof DynamicObjectCollection) {
            Set<String> ids = new TreeSet<>();
            for (DynamicObject row : (DynamicObjectCollection) v) {
                Object id = row.containsProperty("fbasedataid") ? row.get("fbasedataid_id") : row.getPkValue();
                ids.add(String.valueOf(id));
            }
            return String.join(",", ids);
        }
        return v instanceof Date ? ((Date) v).getTime() : v;
    }

    private static Object as(Object v, Class clazz) {
        if (v == null) {
            return null;
        }
        if (Long.class.equals(clazz)) {
            return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString());
        }
        return String.class.equals(clazz) ? v.toString() : v;
    }
}
