// Stand-in for the platform's transactions (kd.bos); not the platform itself.
package kd.bos.db.tx;

/** Opens a transaction, or joins the one this thread already has. */
public class TX {
    private TX() {
    }

    public static TXHandle required() {
        return new TXHandle();
    }
}
