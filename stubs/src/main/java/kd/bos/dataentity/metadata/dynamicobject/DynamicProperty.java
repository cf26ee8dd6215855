// Stand-in for the platform's entity metadata (kd.bos); not the platform itself.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * One field of an entity as the schema files describe it: its kind, column, referenced entity, and
 * for entries and multi-references the row type.
 */
public class DynamicProperty implements IDataEntityProperty {
    public enum Kind { TEXT, INTEGER, LONG, DECIMAL, DATE, BOOLEAN, REF, MULREF, ENTRY, OBJECT }

    private final String name;
    private final Kind kind;
    private final String column;
    private final String displayName;
    private final String refEntity;
    private DynamicObjectType itemType;

    public DynamicProperty(String name, Kind kind, String column, String refEntity, String displayName) {
        this.name = name;
        this.kind = kind;
        this.column = column;
        this.refEntity = refEntity;
        this.displayName = displayName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return column;
    }

    @Override
    public LocaleString getDisplayName() {
        return new LocaleString(displayName == null ? name : displayName);
    }

    public Kind getKind() {
        return kind;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public boolean isCollection() {
        return kind == Kind.ENTRY || kind == Kind.MULREF;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    @Override
    public Class<?> getPropertyType() {
        switch (kind) {
            case TEXT: return String.class;
            case INTEGER: return Integer.class;
            case LONG: return Long.class;
            case DECIMAL: return BigDecimal.class;
            case DATE: return Date.class;
            case BOOLEAN: return Boolean.class;
            case REF: return kd.bos.dataentity.entity.DynamicObject.class;
            case ENTRY:
            case MULREF: return DynamicObjectCollection.class;
            default: return Object.class;
        }
    }

    /** The value a new object holds before anything is set. */
    public Object defaultValue() {
        switch (kind) {
            case TEXT: return "";
            case INTEGER: return 0;
            case LONG: return 0L;
            case DECIMAL: return BigDecimal.ZERO;
            case BOOLEAN: return Boolean.FALSE;
            default: return null;
        }
    }
}
