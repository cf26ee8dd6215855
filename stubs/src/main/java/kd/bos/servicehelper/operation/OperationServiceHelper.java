// Stand-in for the platform's operation service (kd.bos); not the platform itself.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.impl.Store;

/** Runs an entity operation; the stand-in knows the save operation. */
public class OperationServiceHelper {
    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operation, String entity, DynamicObject[] objects, OperateOption option) {
        OperationResult result = new OperationResult();
        if (!"save".equals(operation)) {
            result.getAllErrorInfo().add("operation " + operation + " is not known");
            return result;
        }
        for (DynamicObject obj : objects) {
            try {
                Store.save(obj);
            } catch (RuntimeException e) {
                result.getAllErrorInfo().add(entity + " " + obj.getPkValue() + ": " + e.getMessage());
            }
        }
        return result;
    }
}
