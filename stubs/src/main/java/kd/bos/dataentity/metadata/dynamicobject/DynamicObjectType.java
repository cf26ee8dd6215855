// Stand-in for the platform's entity metadata (kd.bos); not the platform itself.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * An entity, entry or query-row type: its name, table and properties in schema order.
 */
public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private String alias;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The table that holds this type's rows. */
    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void addProperty(DynamicProperty property) {
        properties.put(property.getName().toLowerCase(), property);
    }

    public void addCollection(DynamicProperty property, DynamicObjectType itemType) {
        property.setItemType(itemType);
        addProperty(property);
    }

    @Override
    public List<DynamicProperty> getProperties() {
        return new ArrayList<>(properties.values());
    }

    public DynamicProperty getProperty(String name) {
        return name == null ? null : properties.get(name.toLowerCase());
    }

    @Override
    public IDataEntityProperty findProperty(String name) {
        return getProperty(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
