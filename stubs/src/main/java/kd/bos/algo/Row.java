// Stand-in for the platform's data-set row (kd.bos); not the platform itself.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.Kind;
import kd.bos.orm.impl.Values;

/** One row of a DataSet, its fields read by name (any case) or position. */
public class Row {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Row(Map<String, Object> values) {
        values.forEach((k, v) -> this.values.put(k.toLowerCase(), v));
    }

    public Object get(String field) {
        String key = field.toLowerCase();
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("no field " + field + " in row " + values.keySet());
        }
        return values.get(key);
    }

    public String getString(String field) {
        return Values.toStr(get(field));
    }

    public Long getLong(String field) {
        return Values.toLong(get(field));
    }

    /** The values a filter path gives on this row. */
    public List<Object> values(String field) {
        List<Object> list = new ArrayList<>();
        String key = field.toLowerCase();
        list.add(values.containsKey(key) ? values.get(key) : field.matches("-?\\d+") ? Values.convert(Kind.LONG, field) : get(field));
        return list;
    }
}
