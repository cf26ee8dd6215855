// Stand-in for the platform's operation result (kd.bos); not the platform itself.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

/** What an operation did: the ids it succeeded on and the messages of what failed. */
public class OperationResult {
    private final List<String> errors = new ArrayList<>();

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public List<String> getAllErrorInfo() {
        return errors;
    }
}
