package kd.taxc.bdtaxr.common.utils.metadata;

public class MetadataUtil {

    /**
     * Every field of the entity, comma-separated: entries by name and their fields as entry.field.
     */
    public static String getAllSubFieldString(String entity) {
        return kd.taxc.bdtaxr.common.util.metadata.MetadataUtil.getAllSubFieldString(entity);
    }
}
