// Stand-in for the platform's delete service (kd.bos); not the platform itself.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.impl.Query;
import kd.bos.orm.impl.Store;
import kd.bos.orm.query.QFilter;

/** Deletes objects, with their entries, by id or by filter. */
public class DeleteServiceHelper {
    private DeleteServiceHelper() {
    }

    public static int delete(IDataEntityType type, Object[] pks) {
        int count = 0;
        for (Object pk : pks) {
            if (pk != null) {
                Store.delete(type.getName(), pk);
                count++;
            }
        }
        return count;
    }

    public static int delete(String entity, QFilter[] filters) {
        int count = 0;
        for (DynamicObject obj : Query.load(entity, filters, null, -1)) {
            Store.delete(entity, obj.getPkValue());
            count++;
        }
        return count;
    }
}
