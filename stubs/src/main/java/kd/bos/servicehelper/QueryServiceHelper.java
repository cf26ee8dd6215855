// Stand-in for the platform's query service (kd.bos); not the platform itself.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.impl.Query;
import kd.bos.orm.query.QFilter;

/** Flat query rows keyed by the select strings; a reference field gives its id. */
public class QueryServiceHelper {
    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return Query.query(entity, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return Query.query(entity, selectFields, filters, orderBy, -1);
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = Query.query(entity, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static List<Object> queryPrimaryKeys(String entity, QFilter[] filters, String orderBy, int top) {
        List<Object> ids = new ArrayList<>();
        Query.load(entity, filters, orderBy, top).forEach(o -> ids.add(o.getPkValue()));
        return ids;
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = Query.query(entity, selectFields, filters, orderBy, -1);
        List<Row> list = new ArrayList<>();
        for (DynamicObject row : rows) {
            java.util.Map<String, Object> values = new java.util.LinkedHashMap<>();
            for (DynamicProperty p : row.getDynamicObjectType().getProperties()) {
                values.put(p.getName(), row.get(p.getName()));
            }
            list.add(new Row(values));
        }
        return new DataSet(list);
    }
}
