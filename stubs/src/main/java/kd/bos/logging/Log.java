// Stand-in for the platform's logging (kd.bos); not the platform itself.
package kd.bos.logging;

/** A logger; messages may carry {} placeholders filled from the arguments. */
public interface Log {
    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    void error(String message, Throwable error);
}
