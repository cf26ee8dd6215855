// Stand-in for the platform's ORM data classes (kd.bos); not the platform itself.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.Kind;

/** Copies an object with its entries; references are shared by id. */
public class CloneUtils {
    private final boolean clearPrimaryKey;

    /** The stand-in keeps every field in the database, so the first flag (only database fields) changes nothing. */
    public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKey) {
        this.clearPrimaryKey = clearPrimaryKey;
    }

    public Object clone(DynamicObject source) {
        DynamicObject copy = new DynamicObject(source.getDynamicObjectType());
        copyInto(source, copy);
        return copy;
    }

    private void copyInto(DynamicObject source, DynamicObject copy) {
        for (DynamicProperty p : source.getDynamicObjectType().getProperties()) {
            if (p.isCollection()) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(p.getName());
                for (DynamicObject row : source.getDynamicObjectCollection(p.getName())) {
                    copyInto(row, rows.addNew());
                }
            } else if (p.getKind() == Kind.REF) {
                copy.set(p.getName(), source.refId(p.getName()));
            } else if (!(clearPrimaryKey && "id".equals(p.getName()))) {
                copy.set(p.getName(), source.get(p.getName()));
            }
        }
    }
}
