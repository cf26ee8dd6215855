// Stand-in for the platform's ORM data classes (kd.bos); not the platform itself.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** The rows of an entry or multi-reference, or the rows a query gives. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
    private transient DynamicObjectType type;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** Adds and returns a new row of this collection's type. */
    public DynamicObject addNew() {
        if (type == null) {
            throw new IllegalStateException("a collection without a row type cannot make rows");
        }
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }
}
