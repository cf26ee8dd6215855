// Stand-in for the platform's code rule service (kd.bos); not the platform itself.
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

/** Bill numbers: one sequence per entity, each number given once. */
public class CodeRuleServiceHelper {
    private static final Map<String, AtomicLong> SEQUENCES = new ConcurrentHashMap<>();

    private CodeRuleServiceHelper() {
    }

    public static String[] getBatchNumber(String entity, DynamicObject sample, String orgId, int count) {
        AtomicLong sequence = SEQUENCES.computeIfAbsent(entity, e -> new AtomicLong());
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = String.format("%08d", sequence.incrementAndGet());
        }
        return numbers;
    }
}
