// Stand-in for the platform's metadata service (kd.bos); not the platform itself.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.impl.Schema;

/** The entity types read from the schema files. */
public class MetadataServiceHelper {
    private MetadataServiceHelper() {
    }

    public static MainEntityType getDataEntityType(String entity) {
        return Schema.get(entity);
    }
}
