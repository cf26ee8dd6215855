package kd.taxc.bdtaxr.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DyoToDtoUtils {

    /**
     * The ids of the objects.
     */
    public static List<Long> dyoToLong(DynamicObject[] dyos) {
        return dyoToLong(dyos, "id");
    }

    /**
     * The long value (a reference's id) of the field in each object.
     */
    public static List<Long> dyoToLong(DynamicObject[] dyos, String field) {
        List<Long> list = new ArrayList<>();
        if (dyos != null) {
            for (DynamicObject dyo : dyos) {
                Object value = dyo.get(field);
                list.add(value instanceof DynamicObject ? (Long) ((DynamicObject) value).getPkValue() : dyo.getLong(field));
            }
        }
        return list;
    }
}
