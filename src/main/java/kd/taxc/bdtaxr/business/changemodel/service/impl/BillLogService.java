package kd.taxc.bdtaxr.business.changemodel.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Writes the change log of a bill; subclasses may name fields their own way.
 */
public class BillLogService {

    /**
     * The display name of the field, of the bill's header when entryName is empty, else of that
     * entry (at any depth); the field name itself when the schema has no such field.
     */
    protected String displayFieldAlias(DynamicObject obj, String entryName, String field) {
        DynamicObjectType type = obj.getDynamicObjectType();
        if (entryName != null && !entryName.isEmpty()) {
            type = entryType(type, entryName);
        }
        DynamicProperty property = type == null ? null : type.getProperty(field);
        return property == null ? field : property.getDisplayName().toString();
    }

    private static DynamicObjectType entryType(DynamicObjectType type, String entryName) {
        for (DynamicProperty property : type.getProperties()) {
            if (property.isCollection()) {
                DynamicObjectType found = entryName.equals(property.getName()) ? property.getItemType() : entryType(property.getItemType(), entryName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
