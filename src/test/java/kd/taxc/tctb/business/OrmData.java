/*
 * Builds ORM test entities from alternating field-name and value arguments and saves them one at a
 * time through SaveServiceHelper; each method returns the same object it filled, so calls can be
 * nested as values of other calls.
 */
package kd.taxc.tctb.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Test data made and saved through the ORM: an entity and its field-value pairs.
 */
public final class OrmData {

    private OrmData() {
    }

    public static DynamicObject obj(String entity, Object... fieldValues) {
        return set(BusinessDataServiceHelper.newDynamicObject(entity), fieldValues);
    }

    /**
     * Arguments must come in name-value pairs: with an odd count the last name has no value and
     * fieldValues[i + 1] throws.
     */
    public static DynamicObject set(DynamicObject obj, Object... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return obj;
    }

    public static DynamicObject save(String entity, Object... fieldValues) {
        return save(obj(entity, fieldValues));
    }

    public static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }
}
