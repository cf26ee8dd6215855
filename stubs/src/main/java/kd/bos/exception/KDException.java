// Stand-in for the platform's exception (kd.bos); not the platform itself.
package kd.bos.exception;

/** An error the platform reports to its caller. */
public class KDException extends RuntimeException {
    public KDException(String message) {
        super(message);
    }
}
