// Stand-in for the platform's save service (kd.bos); not the platform itself.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.Store;

/** Writes objects with their entries, giving new objects and entry rows their ids. */
public class SaveServiceHelper {
    private SaveServiceHelper() {
    }

    public static Object[] save(DynamicObject[] objects) {
        List<Object> saved = new ArrayList<>();
        if (objects != null) {
            for (DynamicObject obj : objects) {
                if (obj != null) {
                    Store.save(obj);
                    saved.add(obj);
                }
            }
        }
        return saved.toArray();
    }

    public static void update(DynamicObject[] objects) {
        save(objects);
    }
}
