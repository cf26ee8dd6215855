// Stand-in for the platform's metadata cache (kd.bos); not the platform itself.
package kd.bos.entity;

import kd.bos.orm.impl.Schema;

/** The entity types read from the schema files. */
public class EntityMetadataCache {
    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entity) {
        return Schema.get(entity);
    }
}
