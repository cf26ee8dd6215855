// Stand-in for the platform's ORM utilities (kd.bos); not the platform itself.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class OrmUtils {
    private OrmUtils() {
    }

    /** The data-entity type of a bean class, named by the class. */
    public static IDataEntityType getDataEntityType(Class<?> type) {
        return new DynamicObjectType(type.getName());
    }
}
