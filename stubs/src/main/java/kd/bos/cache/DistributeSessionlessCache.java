// Stand-in for the platform's distributed cache (kd.bos); not the platform itself.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** String values by key; every cache of the same region shares one map in this process. */
public class DistributeSessionlessCache {
    private static final Map<String, Map<String, String>> REGIONS = new ConcurrentHashMap<>();
    private final Map<String, String> values;

    public DistributeSessionlessCache(String region) {
        values = REGIONS.computeIfAbsent(region, r -> new ConcurrentHashMap<>());
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }
}
