/*
 * Lists an entity's field names from platform metadata as one comma-separated string. It walks
 * entry properties recursively, so the fields inside an entry come out with dotted prefixes.
 */
package kd.taxc.bdtaxr.common.util.metadata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.servicehelper.MetadataServiceHelper;

public class MetadataUtil {

    /**
     * Every field of the entity, comma-separated: entries by name and their fields as entry.field.
     */
    public static String getAllSubFieldString(String entity) {
        List<String> fields = new ArrayList<>();
        addFields(MetadataServiceHelper.getDataEntityType(entity), "", fields);
        return String.join(",", fields);
    }

    /**
     * Depth-first: an entry's name is added before its own fields, e.g. entryentity then
     * entryentity.amount, and nested entries stack their prefixes.
     */
    private static void addFields(DynamicObjectType type, String prefix, List<String> fields) {
        for (IDataEntityProperty property : type.getProperties()) {
            fields.add(prefix + property.getName());
            // The cast assumes every property is a DynamicProperty; any other kind throws
            // ClassCastException.
            DynamicProperty field = (DynamicProperty) property;
            if (field.getKind() == DynamicProperty.Kind.ENTRY) {
                addFields(field.getItemType(), prefix + property.getName() + ".", fields);
            }
        }
    }
}
