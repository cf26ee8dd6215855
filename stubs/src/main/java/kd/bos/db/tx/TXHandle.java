// Stand-in for the platform's transactions (kd.bos); not the platform itself.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.orm.impl.Store;

/**
 * A transaction on this thread's connection. The outermost handle commits when it closes, or rolls
 * back when it or any handle inside it was marked for rollback.
 */
public class TXHandle implements AutoCloseable {
    private static final ThreadLocal<TXHandle> OUTER = new ThreadLocal<>();
    private final TXHandle outer;
    private boolean rollback;

    TXHandle() {
        this.outer = OUTER.get();
        if (outer == null) {
            OUTER.set(this);
            try {
                Store.connection().setAutoCommit(false);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void markRollback() {
        (outer == null ? this : outer).rollback = true;
    }

    @Override
    public void close() {
        if (outer != null) {
            return;
        }
        OUTER.remove();
        Connection c = Store.connection();
        try {
            if (rollback) {
                c.rollback();
            } else {
                c.commit();
            }
            c.setAutoCommit(true);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
