// Stand-in for the platform's distributed lock (kd.bos); not the platform itself.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

/** An in-process lock by key, shared by every DLock of that key; not reentrant. */
public class DLock {
    private static final Map<String, Semaphore> LOCKS = new ConcurrentHashMap<>();
    private final Semaphore semaphore;
    private boolean held;

    private DLock(String key) {
        this.semaphore = LOCKS.computeIfAbsent(key, k -> new Semaphore(1));
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    public void lock() {
        semaphore.acquireUninterruptibly();
        held = true;
    }

    public boolean tryLock() {
        held = semaphore.tryAcquire();
        return held;
    }

    /** Releases the lock if this DLock holds it; otherwise does nothing. */
    public void unlock() {
        if (held) {
            held = false;
            semaphore.release();
        }
    }
}
