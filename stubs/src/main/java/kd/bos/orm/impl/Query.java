// Stand-in for the platform's ORM query engine (kd.bos); not the platform itself.
package kd.bos.orm.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.Kind;
import kd.bos.orm.query.QFilter;

/**
 * Runs ORM loads and queries in memory over the stored objects: paths are followed through
 * references, entries and multi-references; a query gives one row for each entry row when entry
 * fields are selected or filtered; a load keeps a bill when any of its entry rows matches.
 */
public final class Query {
    private Query() {
    }

    /** Whole objects of the entity that meet the filters, ordered by their main fields. */
    public static List<DynamicObject> load(String entity, QFilter[] filters, String orderBy, int top) {
        DynamicObjectType type = Schema.get(entity);
        List<String> paths = paths(filters, null, null);
        List<String> entries = entries(type, paths);
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject obj : Store.loadAll(entity)) {
            for (Map<String, DynamicObject> bound : bindings(obj, entries)) {
                if (matches(obj, bound, filters)) {
                    result.add(obj);
                    break;
                }
            }
        }
        sort(result, orders(orderBy, type, true), o -> o, null);
        return top >= 0 && result.size() > top ? new ArrayList<>(result.subList(0, top)) : result;
    }

    /** Flat rows keyed by the select strings (or their aliases). */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        DynamicObjectType type = Schema.get(entity);
        Map<String, String> select = new LinkedHashMap<>();
        for (String item : selectFields.split(",")) {
            if (item.trim().isEmpty()) {
                continue;
            }
            String[] parts = item.trim().split("\\s+(?i:as)\\s+");
            select.put(parts.length > 1 ? parts[1].trim() : parts[0].trim(), parts[0].trim());
        }
        List<String[]> orders = orders(orderBy, type, false);
        List<String> paths = paths(filters, select.values(), orders);
        List<String> entries = entries(type, paths);
        DynamicObjectType rowType = new DynamicObjectType(entity);
        select.keySet().forEach(k -> rowType.addProperty(new DynamicProperty(k, Kind.OBJECT, k, null, null)));
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject obj : Store.loadAll(entity)) {
            for (Map<String, DynamicObject> bound : bindings(obj, entries)) {
                if (matches(obj, bound, filters)) {
                    // a path through rows not bound here (a multi-reference, an entry below a reference) gives one row per value
                    Map<String, List<Object>> values = new LinkedHashMap<>();
                    select.forEach((key, path) -> values.put(key, resolve(obj, path, bound)));
                    int n = values.values().stream().mapToInt(List::size).max().orElse(1);
                    for (int i = 0; i < Math.max(n, 1); i++) {
                        DynamicObject row = new DynamicObject(rowType);
                        int at = i;
                        values.forEach((key, v) -> row.set(key, v.size() == n ? v.get(at) : first(v)));
                        rows.add(new Object[]{row, obj, bound});
                    }
                }
            }
        }
        sort(rows, orders, r -> (DynamicObject) r[1], r -> (Map<String, DynamicObject>) r[2]);
        DynamicObjectCollection result = new DynamicObjectCollection(rowType);
        for (Object[] r : rows) {
            if (top < 0 || result.size() < top) {
                result.add((DynamicObject) r[0]);
            }
        }
        return result;
    }

    private static boolean matches(DynamicObject obj, Map<String, DynamicObject> bound, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(path -> resolve(obj, path, bound))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static List<String> paths(QFilter[] filters, java.util.Collection<String> select, List<String[]> orders) {
        List<String> paths = new ArrayList<>();
        if (filters != null) {
            Arrays.stream(filters).filter(f -> f != null).forEach(f -> paths.addAll(f.properties()));
        }
        if (select != null) {
            paths.addAll(select);
        }
        if (orders != null) {
            orders.forEach(o -> paths.add(o[0]));
        }
        return paths;
    }

    /** The top-level entries that the paths go through. */
    private static List<String> entries(DynamicObjectType type, List<String> paths) {
        List<String> entries = new ArrayList<>();
        for (String path : paths) {
            DynamicProperty p = type.getProperty(path.split("\\.")[0]);
            if (p != null && p.getKind() == Kind.ENTRY && !entries.contains(p.getName())) {
                entries.add(p.getName());
            }
        }
        return entries;
    }

    /** Every combination of one row from each entry; an empty entry gives one empty binding. */
    private static List<Map<String, DynamicObject>> bindings(DynamicObject obj, List<String> entries) {
        List<Map<String, DynamicObject>> result = new ArrayList<>();
        result.add(new HashMap<>());
        for (String entry : entries) {
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            DynamicObjectCollection rows = obj.getDynamicObjectCollection(entry);
            for (Map<String, DynamicObject> b : result) {
                if (rows.isEmpty()) {
                    Map<String, DynamicObject> copy = new HashMap<>(b);
                    copy.put(entry, null);
                    next.add(copy);
                }
                for (DynamicObject row : rows) {
                    Map<String, DynamicObject> copy = new HashMap<>(b);
                    copy.put(entry, row);
                    next.add(copy);
                }
            }
            result = next;
        }
        return result;
    }

    private static Object first(List<Object> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    /** The values a path reaches from an object; entries named in {@code bound} give their bound row. */
    public static List<Object> resolve(DynamicObject obj, String path, Map<String, DynamicObject> bound) {
        List<Object> out = new ArrayList<>();
        collect(obj, path.trim().split("\\."), 0, bound, out);
        return out;
    }

    private static void collect(DynamicObject obj, String[] segs, int i, Map<String, DynamicObject> bound, List<Object> out) {
        String seg = segs[i];
        boolean last = i == segs.length - 1;
        DynamicProperty p = obj.getDynamicObjectType().getProperty(seg);
        if (p == null) {
            String rest = String.join(".", Arrays.copyOfRange(segs, i, segs.length));
            if (obj.getDynamicObjectType().getProperty(rest) != null || (last && seg.endsWith("_id"))) {
                out.add(obj.get(rest));
            } else if (i == 0 && rest.matches("-?\\d+(\\.\\d+)?")) {
                out.add(Values.toDecimal(rest));
            } else {
                throw new IllegalArgumentException("entity " + obj.getDynamicObjectType().getName() + " has no property " + rest);
            }
            return;
        }
        switch (p.getKind()) {
            case ENTRY:
            case MULREF:
                List<DynamicObject> rows = new ArrayList<>();
                if (bound != null && bound.containsKey(p.getName())) {
                    rows.add(bound.get(p.getName()));
                } else {
                    rows.addAll(obj.getDynamicObjectCollection(seg));
                }
                if (rows.isEmpty() || rows.get(0) == null) {
                    out.add(null);
                    return;
                }
                for (DynamicObject row : rows) {
                    if (last) {
                        out.add(p.getKind() == Kind.MULREF ? row.refId("fbasedataid") : row.getPkValue());
                    } else {
                        collect(row, segs, i + 1, null, out);
                    }
                }
                return;
            case REF:
                if (last || (i + 2 == segs.length && "id".equals(segs[i + 1]))) {
                    out.add(obj.refId(seg));
                    return;
                }
                DynamicObject ref = obj.getDynamicObject(seg);
                if (ref == null) {
                    out.add(null);
                } else {
                    collect(ref, segs, i + 1, null, out);
                }
                return;
            default:
                if (!last) {
                    throw new IllegalArgumentException("field " + seg + " of " + obj.getDynamicObjectType().getName() + " has no fields");
                }
                out.add(obj.get(seg));
        }
    }

    private static List<String[]> orders(String orderBy, DynamicObjectType type, boolean mainOnly) {
        List<String[]> orders = new ArrayList<>();
        if (orderBy == null) {
            return orders;
        }
        for (String item : orderBy.split(",")) {
            String[] parts = item.trim().split("\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            DynamicProperty p = type.getProperty(parts[0].split("\\.")[0]);
            if (mainOnly && p != null && p.getKind() == Kind.ENTRY) {
                continue;
            }
            orders.add(new String[]{parts[0], parts.length > 1 ? parts[1].toLowerCase() : "asc"});
        }
        return orders;
    }

    private static <T> void sort(List<T> items, List<String[]> orders, java.util.function.Function<T, DynamicObject> objOf,
                                 java.util.function.Function<T, Map<String, DynamicObject>> boundOf) {
        if (orders.isEmpty()) {
            return;
        }
        Comparator<T> comparator = (a, b) -> 0;
        for (String[] order : orders) {
            Comparator<T> c = (a, b) -> Values.compare(
                    first(resolve(objOf.apply(a), order[0], boundOf == null ? null : boundOf.apply(a))),
                    first(resolve(objOf.apply(b), order[0], boundOf == null ? null : boundOf.apply(b))));
            comparator = comparator.thenComparing("desc".equals(order[1]) ? c.reversed() : c);
        }
        items.sort(comparator);
    }
}
