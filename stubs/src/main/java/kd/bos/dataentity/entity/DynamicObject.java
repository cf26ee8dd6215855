// Stand-in for the platform's ORM data classes (kd.bos); not the platform itself.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.Kind;
import kd.bos.orm.impl.Store;
import kd.bos.orm.impl.Values;

/**
 * A bill, base-data record, entry row or query row: values keyed by property name, references
 * loaded on first read, {@code a.b.c} paths followed through references and entries.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, Long> refIds = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    public Object getPkValue() {
        return type.getProperty("id") == null ? null : get("id");
    }

    public Object get(String name) {
        DynamicProperty p = type.getProperty(name);
        if (p != null) {
            return value(p);
        }
        DynamicProperty ref = refOfIdName(name);
        if (ref != null) {
            return refIds.get(ref.getName().toLowerCase());
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            String rest = name.substring(dot + 1);
            if (head instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) head;
                return rows.isEmpty() ? null : rows.get(0).get(rest);
            }
            return head instanceof DynamicObject ? ((DynamicObject) head).get(rest) : null;
        }
        throw new IllegalArgumentException("entity " + type.getName() + " has no property " + name);
    }

    private Object value(DynamicProperty p) {
        String key = p.getName().toLowerCase();
        if (p.isCollection()) {
            return values.computeIfAbsent(key, k -> new DynamicObjectCollection(p.getItemType()));
        }
        if (p.getKind() == Kind.REF) {
            Object obj = values.get(key);
            Long id = refIds.get(key);
            if (obj == null && id != null && id != 0L) {
                obj = Store.loadById(p.getRefEntity(), id);
                values.put(key, obj);
            }
            return obj;
        }
        return values.containsKey(key) ? values.get(key) : p.defaultValue();
    }

    private DynamicProperty refOfIdName(String name) {
        if (name.endsWith("_id")) {
            DynamicProperty p = type.getProperty(name.substring(0, name.length() - 3));
            return p != null && p.getKind() == Kind.REF ? p : null;
        }
        return null;
    }

    public void set(String name, Object value) {
        DynamicProperty p = type.getProperty(name);
        if (p == null) {
            p = refOfIdName(name);
            if (p == null) {
                throw new IllegalArgumentException("entity " + type.getName() + " has no property " + name);
            }
            setRefId(p, value);
            return;
        }
        String key = p.getName().toLowerCase();
        if (p.getKind() == Kind.REF) {
            if (value instanceof DynamicObject) {
                values.put(key, value);
                refIds.put(key, Values.toLong(((DynamicObject) value).getPkValue()));
            } else {
                setRefId(p, value);
            }
            return;
        }
        values.put(key, Values.convert(p.getKind(), value));
    }

    private void setRefId(DynamicProperty p, Object id) {
        String key = p.getName().toLowerCase();
        values.remove(key);
        Long value = id instanceof DynamicObject ? Values.toLong(((DynamicObject) id).getPkValue()) : Values.toLong(id);
        if (value == null || value == 0L) {
            refIds.remove(key);
        } else {
            refIds.put(key, value);
        }
    }

    /** The id a reference field holds, without loading it; for the stand-in's store. */
    public Long refId(String name) {
        return refIds.get(name.toLowerCase());
    }

    public String getString(String name) {
        return Values.toStr(get(name));
    }

    public long getLong(String name) {
        Long v = Values.toLong(get(name));
        return v == null ? 0L : v;
    }

    public int getInt(String name) {
        Long v = Values.toLong(get(name));
        return v == null ? 0 : v.intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        return Values.toDecimal(get(name));
    }

    public Date getDate(String name) {
        return (Date) Values.convert(Kind.DATE, get(name));
    }

    public boolean getBoolean(String name) {
        return Values.toBool(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        return v instanceof DynamicObjectCollection ? (DynamicObjectCollection) v : new DynamicObjectCollection();
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
