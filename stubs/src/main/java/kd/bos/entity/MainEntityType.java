// Stand-in for the platform's entity metadata (kd.bos); not the platform itself.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** The type of a whole bill or base-data entity, as read from its schema file. */
public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name) {
        super(name);
    }

    /** A field of the entity or of one of its entries; null when there is none. */
    @Override
    public IDataEntityProperty findProperty(String name) {
        IDataEntityProperty found = super.findProperty(name);
        for (DynamicProperty p : getProperties()) {
            if (found == null && p.getKind() == DynamicProperty.Kind.ENTRY) {
                found = p.getItemType().findProperty(name);
            }
        }
        return found;
    }
}
